package unnamed;

/**
 * The chapter list's view of an album's download record (BookmarkManager.getChapterInfo): the
 * same eight values as ChapterRecord, in the order the record is written back.
 */
public class ChapterInfo {
    public String bookName;
    public String productId;
    public Integer purchaseState;
    public String orderId;
    public String purchaseJson;
    public Integer totalSize;
    public Integer downloadedSize;
    public Integer version;

    /**
     * Takes the record's values in its write order: book name, product id, purchase state, order
     * id, purchase JSON, total size, downloaded size and version.
     */
    public ChapterInfo(String bookName, String productId, Integer purchaseState, String orderId,
            String purchaseJson, Integer totalSize, Integer downloadedSize, Integer version) {
        this.bookName = bookName;
        this.productId = productId;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseJson = purchaseJson;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.version = version;
    }

    /** Returns the record's book name. */
    public String getBookName() {
        return bookName;
    }

    /** Returns the record's product id. */
    public String getProductId() {
        return productId;
    }

    /** Returns the record's purchase state. */
    public Integer getPurchaseState() {
        return purchaseState;
    }

    /** Returns the record's order id. */
    public String getOrderId() {
        return orderId;
    }

    /** Returns the record's purchase JSON. */
    public String getPurchaseJson() {
        return purchaseJson;
    }

    /** Returns the record's total size. */
    public Integer getTotalSize() {
        return totalSize;
    }

    /** Returns the record's downloaded size. */
    public Integer getDownloadedSize() {
        return downloadedSize;
    }

    /** Returns the record's version, full or demo. */
    public Integer getVersion() {
        return version;
    }
}
