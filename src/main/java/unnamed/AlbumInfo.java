package unnamed;

/**
 * An album as the app keeps it: the 27 values of the server's album entry, from its id to its iOS
 * price, plus three flags the store keeps with it. The store reads and writes it (BookmarkManager);
 * a demo copy has the album's name with the demo suffix as its name.
 */
public class AlbumInfo {
    public int id;
    public String albumName;
    public String authorName;
    public String releaseDate;
    public String category;
    public String smallImageUrl;
    public String largeImageUrl;
    public String information;
    public String type;
    public String fullTracksDownloadUrl;
    public String sampleTracksDownloadUrl;
    public String googleInAppSku;
    public String buyCdLink;
    public int imagesAvailable;
    public String imagesUrl;
    public String imagesXmlVersion;
    public String fullXmlVersion;
    public String demoXmlVersion;
    public String savedImagesXmlVersion;
    public String savedFullXmlVersion;
    public String savedDemoXmlVersion;
    public String adUnitId;
    public String narratorName;
    public String keywords;
    public String albumDisplayName;
    public String mrpAndroid;
    public String mrpIos;

    /** Set once the album's download has been imported (BookmarkManager.saveAlbumInfo). */
    public boolean downloaded;
    /** Stored with the album; false for an album built from the server's data. */
    public boolean imported;
    /** Stored with the album; false for an album built from the server's data. */
    public boolean favorite;

    /**
     * Takes the 27 fields in the order of the server's album keys, from id to mrpIos.
     */
    public AlbumInfo(int id, String albumName, String authorName, String releaseDate, String category,
            String smallImageUrl, String largeImageUrl, String information, String type,
            String fullTracksDownloadUrl, String sampleTracksDownloadUrl, String googleInAppSku,
            String buyCdLink, int imagesAvailable, String imagesUrl, String imagesXmlVersion,
            String fullXmlVersion, String demoXmlVersion, String savedImagesXmlVersion,
            String savedFullXmlVersion, String savedDemoXmlVersion, String adUnitId, String narratorName,
            String keywords, String albumDisplayName, String mrpAndroid, String mrpIos) {
        this.id = id;
        this.albumName = albumName;
        this.authorName = authorName;
        this.releaseDate = releaseDate;
        this.category = category;
        this.smallImageUrl = smallImageUrl;
        this.largeImageUrl = largeImageUrl;
        this.information = information;
        this.type = type;
        this.fullTracksDownloadUrl = fullTracksDownloadUrl;
        this.sampleTracksDownloadUrl = sampleTracksDownloadUrl;
        this.googleInAppSku = googleInAppSku;
        this.buyCdLink = buyCdLink;
        this.imagesAvailable = imagesAvailable;
        this.imagesUrl = imagesUrl;
        this.imagesXmlVersion = imagesXmlVersion;
        this.fullXmlVersion = fullXmlVersion;
        this.demoXmlVersion = demoXmlVersion;
        this.savedImagesXmlVersion = savedImagesXmlVersion;
        this.savedFullXmlVersion = savedFullXmlVersion;
        this.savedDemoXmlVersion = savedDemoXmlVersion;
        this.adUnitId = adUnitId;
        this.narratorName = narratorName;
        this.keywords = keywords;
        this.albumDisplayName = albumDisplayName;
        this.mrpAndroid = mrpAndroid;
        this.mrpIos = mrpIos;
    }

    /** Returns the server's album id. */
    public int getId() {
        return id;
    }

    /** Returns the album's name, which is also its key and folder name. */
    public String getAlbumName() {
        return albumName;
    }

    /** Returns the author. */
    public String getAuthorName() {
        return authorName;
    }

    /** Returns the release date. */
    public String getReleaseDate() {
        return releaseDate;
    }

    /** Returns the category. */
    public String getCategory() {
        return category;
    }

    /** Returns the small (cover) image URL. */
    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    /** Returns the large image URL. */
    public String getLargeImageUrl() {
        return largeImageUrl;
    }

    /** Returns the information text. */
    public String getInformation() {
        return information;
    }

    /** Returns the type, free or paid. */
    public String getType() {
        return type;
    }

    /** Returns the base URL of the full version's tracks. */
    public String getFullTracksDownloadUrl() {
        return fullTracksDownloadUrl;
    }

    /** Returns the base URL of the demo's tracks. */
    public String getSampleTracksDownloadUrl() {
        return sampleTracksDownloadUrl;
    }

    /** Returns the in-app product id. */
    public String getGoogleInAppSku() {
        return googleInAppSku;
    }

    /** Returns the link for buying the CD. */
    public String getBuyCdLink() {
        return buyCdLink;
    }

    /** Returns 1 for an album with pictures, 0 without. */
    public int getImagesAvailable() {
        return imagesAvailable;
    }

    /** Returns the base URL of the album's pictures and their XML. */
    public String getImagesUrl() {
        return imagesUrl;
    }

    /** Returns the latest version of the pictures' XML. */
    public String getImagesXmlVersion() {
        return imagesXmlVersion;
    }

    /** Returns the latest version of the full version's XML. */
    public String getFullXmlVersion() {
        return fullXmlVersion;
    }

    /** Returns the latest version of the demo's XML. */
    public String getDemoXmlVersion() {
        return demoXmlVersion;
    }

    /** Returns the version of the pictures' XML held on this device. */
    public String getSavedImagesXmlVersion() {
        return savedImagesXmlVersion;
    }

    /** Returns the version of the full version's XML held on this device. */
    public String getSavedFullXmlVersion() {
        return savedFullXmlVersion;
    }

    /** Returns the version of the demo's XML held on this device. */
    public String getSavedDemoXmlVersion() {
        return savedDemoXmlVersion;
    }

    /** Returns the ad unit id. */
    public String getAdUnitId() {
        return adUnitId;
    }

    /** Returns the narrator. */
    public String getNarratorName() {
        return narratorName;
    }

    /** Returns the keywords. */
    public String getKeywords() {
        return keywords;
    }

    /** Returns the name shown for the album. */
    public String getAlbumDisplayName() {
        return albumDisplayName;
    }

    /** Returns the price on Android. */
    public String getMrpAndroid() {
        return mrpAndroid;
    }

    /** Returns the price on iOS. */
    public String getMrpIos() {
        return mrpIos;
    }

    /** Returns whether the album's download has been imported. */
    public boolean isDownloaded() {
        return downloaded;
    }

    /** Returns the stored imported flag. */
    public boolean isImported() {
        return imported;
    }

    /** Returns the stored favourite flag. */
    public boolean isFavorite() {
        return favorite;
    }
}
