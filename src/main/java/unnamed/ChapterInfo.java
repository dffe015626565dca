package unnamed;

/**
 * The chapter list's view of an album's download record (BookmarkManager.getChapterInfo): the
 * same eight values as ChapterRecord, whose fields and getters it has, taken in the order the
 * record is written back.
 */
public class ChapterInfo extends ChapterRecord {

    /**
     * Takes the record's values in its write order: book name, product id, purchase state, order
     * id, purchase JSON, total size, downloaded size and version.
     */
    public ChapterInfo(String bookName, String productId, Integer purchaseState, String orderId,
            String purchaseJson, Integer totalSize, Integer downloadedSize, Integer version) {
        super(productId, bookName, purchaseState, orderId, purchaseJson, totalSize, downloadedSize, version);
    }
}
