/*
 * Holds one image book's descriptive fields as a plain mutable record: author, title, row id, page
 * count, sort order, language and category. The boxed Integer fields stay null until set, so
 * callers that unbox them must handle null.
 */
package unnamed;

public class ImageRecord {
    public String author;
    public String title;
    public Integer rowId;
    public Integer pageCount;
    public String category;
    public String language;
    public Integer sortOrder;

    /**
     * Leaves every field null.
     */
    public ImageRecord() {

    }

    /**
     * The argument order differs from the field and setter order. With three Integer and four
     * String parameters, swapped arguments of the same type still compile without warning.
     */
    public ImageRecord(Integer rowId, Integer pageCount, String title, Integer sortOrder, String author, String language, String category) {
        setRowId(rowId);
        setPageCount(pageCount);
        setTitle(title);
        setAuthor(author);
        setSortOrder(sortOrder);
        setLanguage(language);
        setCategory(category);
    }

    public String getAuthor() {
        return this.author;
    }

    public String getTitle() {
        return this.title;
    }

    public Integer getRowId() {
        return this.rowId;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public String getLanguage() {
        return language;
    }

    public String getCategory() {
        return category;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setRowId(Integer rowId) {
        this.rowId = rowId;
    }

    public void setPageCount(Integer pageCount) {
        this.pageCount = pageCount;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
