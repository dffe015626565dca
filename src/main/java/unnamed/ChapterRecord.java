package unnamed;

/**
 * An album's download and purchase record: which version of which book was granted, with the
 * purchase details and the download sizes. The store keeps one per book name and version
 * (BookmarkManager.updateChapterRecord, getDownloadRecord).
 */
public class ChapterRecord {
    public String productId;
    public String bookName;
    public Integer purchaseState;
    public String orderId;
    public String purchaseJson;
    public Integer totalSize;
    public Integer downloadedSize;
    public Integer version;

    /**
     * Takes the product id before the book name, then the purchase state, order id, purchase
     * JSON, total and downloaded sizes and the version (full or demo).
     */
    public ChapterRecord(String productId, String bookName, Integer purchaseState, String orderId,
            String purchaseJson, Integer totalSize, Integer downloadedSize, Integer version) {
        this.productId = productId;
        this.bookName = bookName;
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.purchaseJson = purchaseJson;
        this.totalSize = totalSize;
        this.downloadedSize = downloadedSize;
        this.version = version;
    }

    /** Returns the book's name, without the demo suffix. */
    public String getBookName() {
        return bookName;
    }

    /** Returns the product id. */
    public String getProductId() {
        return productId;
    }

    /** Returns the purchase state; 0 means not bought. */
    public Integer getPurchaseState() {
        return purchaseState;
    }

    /** Returns the order id. */
    public String getOrderId() {
        return orderId;
    }

    /** Returns the purchase's JSON. */
    public String getPurchaseJson() {
        return purchaseJson;
    }

    /** Returns the total size. */
    public Integer getTotalSize() {
        return totalSize;
    }

    /** Returns the downloaded size. */
    public Integer getDownloadedSize() {
        return downloadedSize;
    }

    /** Returns the version, full or demo (LibraryTypes.FULL_VERSION, DEMO_VERSION). */
    public Integer getVersion() {
        return version;
    }
}
