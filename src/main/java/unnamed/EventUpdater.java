/*
 * Loads XML files from the app's external files directory and copies their rows into the local
 * database through BookmarkManager. Each import builds a path and parses it with parseDocument,
 * which returns null on any parse or I/O error. It then flattens the chosen elements into string
 * arrays with parseRows or parseTable and inserts them by column position. The fields rowCount,
 * columnCount, table, books, chapters, events, secureDir and xmlFilePath keep the results of the
 * latest call, so calls on one instance overwrite each other's state. saveBook stores one
 * AlbumInfo directly, without XML.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.dorbeto.giri_music.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EventUpdater {

    public String xmlFilePath;
    public File secureDir;
    public String chapters[][];
    public String books[][];
    public String table[][];
    /**
     * Grid sizes passed to parseTable; each import sets both just before the call that uses them.
     */
    public Integer rowCount;
    public Integer columnCount;
    /**
     * Used by importBooks to check each chapter's file against secureDir.
     */
    public FileDeleter fileChecker = new FileDeleter();
    /**
     * Rows from the latest importEvents call, with seven columns per row.
     */
    public ArrayList<String[]> events;

    /**
     * The context is not kept; each method takes its own Context.
     */
    public EventUpdater(Context c) {
    }

    /**
     * Returns false only when an exception escapes the body. A missing or unparsable file gives a
     * null document and still returns true with nothing inserted. Old events are cleared only
     * after rows were parsed, so a failed parse leaves them in place.
     */
    public boolean importEvents(Context c, boolean removeOldContent) {


        try {

            // getExternalFilesDir returns null when external storage is unavailable;
            // getAbsolutePath then throws and the method returns false.
            String filePath = c.getExternalFilesDir(".system data/SO/android/secured/" + c.getResources().getString(R.string.cm_event_list_xml_file)).getAbsolutePath();
            File file = new File(filePath);

            // File.delete removes a directory only when it is empty.
            if (file.isDirectory()) {
                file.delete();

            }
            Document doc = parseDocument(filePath);

            if (doc != null) {

                NodeList eventLists = doc.getElementsByTagName("EventList");
                events = null;

                for (int i = 0; i < eventLists.getLength(); i++) {

                    if (eventLists.item(i).getNodeType() != Node.TEXT_NODE) // skip text nodes
                    {
                        // Re-queries by the node's name, so each pass collects the rows of every
                        // EventList element in the document, not just item i. Each row may have at
                        // most seven field elements, or parseRows throws.
                        events = parseRows(doc.getElementsByTagName(eventLists.item(i).getNodeName()), 7);
                    }

                }

                // events is a field, emptied above, so a file with no EventList element inserts
                // nothing.
                if (events != null) {
                    BookmarkManager database = new BookmarkManager(c);
                    if (removeOldContent)
                        database.clearEvents();

                    String event[];
                    for (int a = 0; a < events.size(); a++) {
                        event = events.get(a);
                        // Columns are passed by position; a row with fewer than seven fields
                        // passes null for the rest.
                        database.insertEvent(event[0], event[1], event[2], event[3], event[4], event[5], event[6]);
                    }

                }

                // Deletion is attempted after any successful parse, whether or not the file held
                // events.
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Treats each non-text child of every listed node as a row and each non-text grandchild as the
     * next column, taking its text content in document order. Every row gets a fresh array of
     * columnCount slots. Missing fields stay null, and an extra field throws
     * ArrayIndexOutOfBoundsException to the caller. For example, two rows of three fields with
     * columnCount 7 give two arrays filled at indexes 0 to 2. Only text nodes are skipped, so a
     * comment node becomes an all-null row or a column.
     */
    public ArrayList<String[]> parseRows(NodeList parentNode, int columnCount) {

        ArrayList<String[]> rowData = new ArrayList<String[]>();

        String[] columnData = null;

        for (int i = 0; i < parentNode.getLength(); i++) {

            Node pNode = parentNode.item(i);
            Log.d("xml parser", pNode.getNodeName());

            if (pNode.getNodeType() != Node.TEXT_NODE) // skip text nodes
            {

                NodeList cNodeList = pNode.getChildNodes();

                for (int j = 0; j < cNodeList.getLength(); j++) {

                    Node cNode = cNodeList.item(j);

                    if (cNode.getNodeType() != Node.TEXT_NODE) // skip text nodes
                    {

                        Log.d("xml importer", cNode.getNodeName().toString());
                        columnData = new String[columnCount];
                        NodeList fieldNodes = cNode.getChildNodes();

                        int colIndex = 0;

                        for (int k = 0; k < fieldNodes.getLength(); k++) {

                            Node fieldNode = fieldNodes.item(k);

                            if (fieldNode.getNodeType() != Node.TEXT_NODE) // skip text nodes
                            {
                                Log.d("xml importer", fieldNode.getNodeName().toString());
                                columnData[colIndex] = fieldNode.getTextContent();
                                colIndex++;
                            }
                        }
                        rowData.add(columnData);
                    }
                }

            }

        }

        return rowData;

    }

    /**
     * Turns off external general and parameter entity loading where the parser supports those
     * features, then parses the file at path. Returns null when the file cannot be opened or read,
     * is not well-formed XML, or no builder can be made. The stream is closed by
     * try-with-resources in each case.
     */
    public Document parseDocument(String path) {

        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        try {
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException unsupported) {
            // the platform parser does not support these features
        }
        Document doc = null;
        try (FileInputStream inXML = new FileInputStream(path)) {

            Log.d("Success", "INPUT STREAM CREATED");
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Log.d("Success", "DOC BUILDER CREATED");
            doc = dBuilder.parse(inXML);
            Log.d("Success", "DOC CREATED");

        } catch (ParserConfigurationException pce) {
            Log.e("Error--->ParserConfigurationException : ", pce.getMessage());

        } catch (SAXException se) {
            Log.e("Error--->SAXException : ", se.getMessage());

        } catch (IOException ie) {
            Log.e("Error--->IOException : ", ie.getMessage());

        }
        return doc;
    }

    /**
     * Fills a rowCount by columnCount grid, also stored in the table field. Each listed non-text
     * node becomes the next row, and its non-text children with at most one child node become that
     * row's columns in order. Any exception, such as more rows or columns than the grid holds, is
     * logged and null is returned, while table keeps the partial grid. For example, rowCount 1
     * with two book elements fails at rows 1 and returns null.
     */
    public String[][] parseTable(NodeList parentNode, Integer rowCount, Integer columnCount) {

        try {
            Integer rows = 0; //index for table rows
            Integer columns = 0; //index for table cols
            table = new String[rowCount][columnCount];
            for (int i = 0; i < parentNode.getLength(); i++) {

                Node pNode = parentNode.item(i);
                Log.d("PARENT NODE : " + i, pNode.getNodeName().toString());

                if (pNode.getNodeType() != Node.TEXT_NODE) // skip text nodes
                {
                    NodeList cNodeList = pNode.getChildNodes();

                    for (int j = 0; j < cNodeList.getLength(); j++) {

                        Node cNode = cNodeList.item(j);

                        if (cNode.getNodeType() != Node.TEXT_NODE && cNode.getChildNodes().getLength() <= 1) // skip text nodes and nodes with nested children
                        {
                            if(!cNode.getNodeName().equalsIgnoreCase("image")){ //suppressing unneeded logcats
                                Log.d("***NODE DETAILS: NAME-->VALUE" + j, cNode.getNodeName().toString() + "-->" + cNode.getTextContent());
                            }
                            // An element holding one text node yields that text; an empty element
                            // yields an empty string.
                            table[rows][columns] = cNode.getTextContent();
                            columns++;
                        }

                    }
                    // The row index advances once per parent even when the parent had no
                    // qualifying children, which leaves that row all null.
                    rows++;
                    columns = 0;
                }

            }
            return table;

        } catch (Exception e) {
            Log.d("XmlImporter-Utility Class", "Error: " + e.getMessage());

        }

        return null;
    }

    /**
     * Returns false for a null albumInfo and true once the insert calls return. A pinned album is
     * written twice, and every column except the name is identical in both rows.
     */
    public boolean saveBook(Context c, AlbumInfo albumInfo) {
        if (albumInfo != null) {
            BookmarkManager database = new BookmarkManager(c);
            database.insertAlbum(albumInfo.getAlbumName(),
        albumInfo.getId(),
        albumInfo.getFullTracksDownloadUrl(),
        albumInfo.getSmallImageUrl(),
        albumInfo.getAlbumDisplayName(),
        albumInfo.getNarratorName(),
        albumInfo.getAuthorName(),
        albumInfo.getCategory(),
        albumInfo.getInformation(),
        albumInfo.getSampleTracksDownloadUrl(),
        albumInfo.getLargeImageUrl(),
        albumInfo.getBuyCdLink(),
        albumInfo.getGoogleInAppSku(),
        albumInfo.getImagesAvailable(),
        albumInfo.getImagesXmlVersion(),
        albumInfo.getFullXmlVersion(),
        albumInfo.getDemoXmlVersion(),
        albumInfo.getKeywords(),
        albumInfo.getReleaseDate(),
        albumInfo.getType(),
        albumInfo.getAdUnitId(),
        albumInfo.getImagesUrl(),
        albumInfo.getMrpAndroid(),
        albumInfo.isDownloaded(),
        albumInfo.isImported(),
        albumInfo.isFavorite());

            // getCategory must not be null, or this comparison throws after the first row is
            // already stored.
            if(albumInfo.getCategory().equals(AppConstants.LibraryTypes.PINNED_CATEGORY)){
                // store a second entry under the suffixed key
                database.insertAlbum(albumInfo.getAlbumName()+AppConstants.LibraryTypes.PINNED_KEY_SUFFIX,
                        albumInfo.getId(),
                        albumInfo.getFullTracksDownloadUrl(),
                        albumInfo.getSmallImageUrl(),
                        albumInfo.getAlbumDisplayName(),
                        albumInfo.getNarratorName(),
                        albumInfo.getAuthorName(),
                        albumInfo.getCategory(),
                        albumInfo.getInformation(),
                        albumInfo.getSampleTracksDownloadUrl(),
                        albumInfo.getLargeImageUrl(),
                        albumInfo.getBuyCdLink(),
                        albumInfo.getGoogleInAppSku(),
                        albumInfo.getImagesAvailable(),
                        albumInfo.getImagesXmlVersion(),
                        albumInfo.getFullXmlVersion(),
                        albumInfo.getDemoXmlVersion(),
                        albumInfo.getKeywords(),
                        albumInfo.getReleaseDate(),
                        albumInfo.getType(),
                        albumInfo.getAdUnitId(),
                        albumInfo.getImagesUrl(),
                        albumInfo.getMrpAndroid(),
                        albumInfo.isDownloaded(),
                        albumInfo.isImported(),
                        albumInfo.isFavorite());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads secured/configFile/configFile plus XML_EXTENSION and stores its chapters, each keyed
     * to the first column of the single book row. Returns false when the document is null or any
     * step throws; otherwise returns true, even when there are zero chapters.
     */
    public boolean importBooks(Context c, String configFile) {

        // The folder that fileExists later searches for each chapter's file.
        secureDir = c.getExternalFilesDir(".system data/SO/android/secured/" + configFile);
        xmlFilePath = c.getExternalFilesDir(".system data/SO/android/secured/" + configFile + "/" + configFile + AppConstants.PathConfig.XML_EXTENSION).getAbsolutePath();

        Log.d("Success", "XML PULLED");

        Document doc = parseDocument(xmlFilePath);

        NodeList bookList;
        NodeList chapterList;

        BookmarkManager database = new BookmarkManager(c);

        if (doc != null) {

            try {
                //get book details
                bookList = doc.getElementsByTagName("book");
                // One row of four columns, so the document needs exactly one book element. A
                // second one makes parseTable return null, and the later books[0][0] lookup then
                // throws.
                rowCount = 1;
                columnCount = 4;
                Log.d("Success", "PARENT NODE " + bookList.toString());
                Log.d("PARENT NODE LIST LENGTH: ", bookList.getLength() + "");
                books = parseTable(bookList, rowCount, columnCount);


                //get chapter details
                chapterList = doc.getElementsByTagName("chapter");
                // One row per chapter element, with up to four leaf fields used by position below.
                rowCount = chapterList.getLength();
                columnCount = 4;
                Log.d("XmlImporter-Utility Class", "CHAPTER DETAIL LIST " + chapterList.toString());
                Log.d("XmlImporter-Utility Class", "CHAPTER DETAIL LIST LENGTH : " + rowCount);
                chapters = parseTable(chapterList, rowCount, columnCount);
                Log.d("XmlImporter-Utility Class", "xml imported");

                boolean isdownload = true;

                // Config names containing the PRELOADED marker are stored with download flag 0;
                // all others get 1.
                if (configFile.contains(AppConstants.LibraryTypes.PRELOADED)) {
                    isdownload = false;
                } else {

                    isdownload = true;

                }
                for (int p = 0; p < chapters.length; p++) {
                    // skip chapters that are already saved
                    if (!database.hasChapter(chapters[p][0], isdownload?1:0, books[0][0])) {
                        // The third column is checked with fileExists in secureDir, and the result
                        // is stored as a 1 or 0 flag.
                        boolean ifFileExist = fileChecker.fileExists(chapters[p][2], secureDir);
                        database.insertChapter(chapters[p][0],
                                books[0][0],
                                chapters[p][1],
                                chapters[p][2],
                                ifFileExist ? 1 : 0,
                                chapters[p][3],
                                isdownload ? 1 : 0);
                    }
                }

            } catch (Exception e) {
                Log.e("FAILED: ", e.getMessage() + "");
                return false;
            }

            return true;
        } else {

            return false;
        }

    }

    /**
     * Replaces the stored images of the book named in the first bookName element with one row of
     * five leaf columns per image element. Returns false when the document is null or any step
     * throws, for example when no bookName element exists and item(0) is null.
     */
    public boolean importImages(Context c) {

        String imagexmlFilePath = c.getExternalFilesDir(".system data/SO/android/secured/images/" + c.getResources().getString(R.string.images_xml_file)).getAbsolutePath();
        Log.d("Success", "XML PULLED");

        final Document doc;
        NodeList imageList;

        BookmarkManager database = new BookmarkManager(c);
        String bookName;

        doc = parseDocument(imagexmlFilePath);
        if (doc != null) {
            try {
                bookName = doc.getElementsByTagName("bookName").item(0).getTextContent();
                Log.d("XmlImporter-Utility Class", bookName);
                imageList = doc.getElementsByTagName("image");
                rowCount = imageList.getLength();
                columnCount = 5;
                Log.d("XmlImporter-Utility Class", "Images List Contents: " + imageList.toString());
                Log.d("XmlImporter-Utility Class", "Images List Length : " + rowCount);
                String[][] images = parseTable(imageList, rowCount, columnCount);

                ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();

                Log.d("XmlImporter-Utility Class", "xml imported");

                // Deletion runs inside this loop, so zero image rows keep the existing images.
                // With one or more rows, the old images are removed before the single batch insert
                // after the loop.
                for (int p = 0; p < images.length; p++) {
                    if (database.hasImages(bookName)) { // clear only if already present
                        database.deleteImages(bookName);
                    }
                    imageItems.add(new ImageItem(bookName, images[p][0],
                            images[p][1],
                            images[p][2],
                            images[p][3],
                            images[p][4]
                    ));

                }

                if (imageItems.size() > 0) {
                    database.insertImages(imageItems);

                }

            } catch (Exception e) {
                Log.e("FAILED: ", e.getMessage() + "");
                return false;
            }

            return true;
        } else {

            return false;
        }
    }
}
