package unnamed;

/**
 * One album of the online library as the server lists it: the 27 values of an album entry, from
 * its id to its iOS price. The screens pass it on to the details screen as a String array in the
 * same order. Its fields and getters are AlbumInfo's.
 */
public class Album extends AlbumInfo {

    /**
     * Takes the 27 fields in the order of the server's album keys, from id to mrpIos.
     */
    public Album(int id, String albumName, String authorName, String releaseDate, String category,
            String smallImageUrl, String largeImageUrl, String information, String type,
            String fullTracksDownloadUrl, String sampleTracksDownloadUrl, String googleInAppSku,
            String buyCdLink, int imagesAvailable, String imagesUrl, String imagesXmlVersion,
            String fullXmlVersion, String demoXmlVersion, String savedImagesXmlVersion,
            String savedFullXmlVersion, String savedDemoXmlVersion, String adUnitId, String narratorName,
            String keywords, String albumDisplayName, String mrpAndroid, String mrpIos) {
        super(id, albumName, authorName, releaseDate, category, smallImageUrl, largeImageUrl, information, type,
                fullTracksDownloadUrl, sampleTracksDownloadUrl, googleInAppSku, buyCdLink, imagesAvailable, imagesUrl,
                imagesXmlVersion, fullXmlVersion, demoXmlVersion, savedImagesXmlVersion, savedFullXmlVersion,
                savedDemoXmlVersion, adUnitId, narratorName, keywords, albumDisplayName, mrpAndroid, mrpIos);
    }
}
