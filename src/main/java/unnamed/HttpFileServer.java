/*
 * Serves a folder tree over HTTP with NanoHTTPD. serve routes each request by method and resolves
 * its URI under rootPath. Before listing a folder as an HTML page, sending a file or storing
 * uploads, it applies isInsideRoot and the hidden and dot-name rule. deleteItem stops playback
 * when the current track is among the targets, removes audio files and their MediaStore rows in
 * batches, tells the playback service which tracks went, and then removes what is left on disk.
 * getHeader, getMimeType and parseXmlBody are public helpers for request handling. Request bodies
 * are buffered as temp files in the app's external cache by the TempFileManager installed at
 * construction.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.nanohttpd.protocols.http.tempfiles.DefaultTempFile;
import org.nanohttpd.protocols.http.tempfiles.ITempFile;
import org.nanohttpd.protocols.http.tempfiles.ITempFileManager;
import org.nanohttpd.util.IFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Embedded HTTP server that deletes files below a root folder and offers request helpers.
 */
public class HttpFileServer extends NanoHTTPD {

    /**
     * Used for MediaStore queries, file copies and deletes, media scans and the location of the
     * temp folder.
     */
    public Context context;
    /**
     * Folder that every request path is resolved under, kept without a trailing slash; when empty,
     * isInsideRoot lets any path through.
     */
    public String rootPath;

    public HttpFileServer(Context context, final int port, String rootFolder) {
        super(port);

        this.context = context;
        // The trailing slash is stripped so joinPath gives a single separator and isInsideRoot can
        // add its own; "/sdcard/Music/" becomes "/sdcard/Music".
        rootPath = UrlUtils.removeTrailingSlash(rootFolder);

        // Installed here, before any request is served, so request bodies are buffered in the
        // app's cache folder.
        setupTempFileManager(context);
    }

    /**
     * The web page of the HTTP mode, and the fallback of WebDavFileServer when its own handler
     * gives no answer. GET and HEAD show a folder below rootPath as a page, or send a file. POST
     * stores the file uploaded from that page's form in the folder and shows the folder again.
     * DELETE goes to deleteItem, which answers the page's delete buttons. Paths outside the root and
     * hidden or dot names are refused, as deleteItem does.
     */
    @Override
    public Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        String uri = session.getUri();

        try {
            // DELETE skips the checks below because deleteItem makes its own; a null from it, as
            // after an exception, becomes a 500.
            if(method == Method.DELETE) {
                Response response = deleteItem(uri);
                if(response != null) {
                    return response;
                }
                return Response.newFixedLengthResponse(
                        Status.INTERNAL_ERROR,
                        "text/plain",
                        String.format("Failed deleting '%s'", uri)
                );
            }

            // With rootPath "/sdcard/Music" and uri "/Rock/a.mp3" this gives
            // "/sdcard/Music/Rock/a.mp3"; a uri containing ".." is caught only by the canonical
            // check that follows.
            String path = UrlUtils.joinPath(rootPath, uri);
            File file = new File(path);
            if(!isInsideRoot(file)) {
                return Response.newFixedLengthResponse(
                        Status.FORBIDDEN,
                        "text/plain",
                        String.format("Accessing '%s' is not allowed", uri)
                );
            }

            // Existence is tested before the name rule, so a missing dot name answers 404 rather
            // than 403.
            if(!file.exists()) {
                return Response.newFixedLengthResponse(
                        Status.NOT_FOUND,
                        "text/plain",
                        String.format("'%s' does not exist", uri)
                );
            }

            // Hidden items and names starting with "." are refused even when they exist, matching
            // the listing, which leaves them out.
            if(file.isHidden() || file.getName().startsWith(".")) {
                return Response.newFixedLengthResponse(
                        Status.FORBIDDEN,
                        "text/plain",
                        String.format("Accessing item name '%s' is not allowed", file.getName())
                );
            }

            if(method == Method.GET || method == Method.HEAD) {
                if(file.isDirectory()) {
                    return listFolder(uri, file);
                }
                // The stream goes out with the file length as a fixed length; the MIME type comes
                // from the extension of the joined path.
                return Response.newFixedLengthResponse(
                        Status.OK,
                        getMimeType(path),
                        new FileInputStream(file),
                        file.length()
                );
            }

            // POST is accepted only on a folder, since the upload form posts to its folder's URI;
            // a POST on a file falls through to 405.
            if(method == Method.POST && file.isDirectory()) {
                return uploadFiles(session, uri, file);
            }

            return Response.newFixedLengthResponse(
                    Status.METHOD_NOT_ALLOWED,
                    "text/plain",
                    String.format("%s is not allowed on '%s'", method, uri)
            );
        } catch(Exception ex) {
            // Catches IOException from the canonical paths or from opening the file, and upload
            // parse or copy failures; all of them end in the generic 500 below.
            Logger.error("WEB: " + method + ", " + uri + ": " + ex);
        }

        return Response.newFixedLengthResponse(
                Status.INTERNAL_ERROR,
                "text/plain",
                String.format("Failed serving '%s'", uri)
        );
    }

    /**
     * The page of one folder: an upload form, then the folders and the files in FileComparator
     * order, each with a link and a delete button. Hidden items and dot names are left out.
     */
    public Response listFolder(String uri, File folder) {
        // listFiles gives null when the folder cannot be read, which is answered with 500.
        File[] files = folder.listFiles();
        if(files == null) {
            return Response.newFixedLengthResponse(
                    Status.INTERNAL_ERROR,
                    "text/plain",
                    String.format("Failed listing directory '%s'", uri)
            );
        }
        // This order holds within each of the two passes below, because they only filter the
        // sorted array.
        Arrays.sort(files, new JFolderBrowserWnd.FolderFirstComparator());

        // folderUri always begins and ends with "/", so "../" and the form action resolve against
        // this folder; uri "Rock" becomes "/Rock/".
        String folderUri = UrlUtils.joinPath("/", uri);
        if(!folderUri.endsWith("/")) {
            folderUri += "/";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">");
        sb.append("<title>").append(TextUtils.htmlEncode(folderUri)).append("</title>");
        // del sends DELETE to the item's href, which serve hands to deleteItem, and then reloads
        // the page whether or not the delete worked.
        sb.append("<script>function del(href) { fetch(href, {method: 'DELETE'}).then(function() { location.reload(); }); }</script>");
        sb.append("</head><body>\n");
        sb.append("<h1>").append(TextUtils.htmlEncode(folderUri)).append("</h1>\n");
        // Uri.encode with "/" allowed percent-encodes each path segment but keeps the separators.
        sb.append("<form method=\"post\" enctype=\"multipart/form-data\" action=\"")
                .append(Uri.encode(folderUri, "/")).append("\">");
        sb.append("<input type=\"file\" name=\"file\"> <input type=\"submit\" value=\"Upload\"></form>\n");
        sb.append("<ul>\n");
        // The root page gets no parent link, so the listing never leads above rootPath.
        if(!folderUri.equals("/")) {
            sb.append("<li><a href=\"../\">../</a></li>\n");
        }

        // folders first, then files
        for(int pass = 0; pass < 2; pass++) {
            for(File subFile : files) {
                // Pass 0 takes folders and pass 1 takes files.
                if(subFile.isDirectory() != (pass == 0)) continue;
                if(subFile.isHidden() || subFile.getName().startsWith(".")) continue;

                String name = subFile.getName() + (subFile.isDirectory() ? "/" : "");
                // Uri.encode leaves the apostrophe as it is, but the href sits inside a
                // single-quoted JavaScript string in onclick, so it is encoded by hand; "it's.mp3"
                // becomes "it%27s.mp3".
                String href = Uri.encode(folderUri + name, "/").replace("'", "%27");
                sb.append("<li><a href=\"").append(href).append("\">")
                        .append(TextUtils.htmlEncode(name)).append("</a> ");
                sb.append("<button onclick=\"del('").append(href).append("')\">Delete</button></li>\n");
            }
        }
        sb.append("</ul>\n</body></html>\n");

        return Response.newFixedLengthResponse(Status.OK, "text/html; charset=utf-8", sb.toString());
    }

    /**
     * Copies each file of a multipart POST from its temp file into the folder under the name the
     * browser sent, queues it for a media scan, then shows the folder again. A part with no file
     * chosen is skipped; a dot name is refused, as WebDAV PUT does.
     */
    public Response uploadFiles(IHTTPSession session, String uri, File folder) throws Exception {
        Map<String, String> files = new HashMap<String, String>();
        // parseBody fills files with each field name mapped to its temp file path; the file name
        // the browser sent is then found in the parameters under the same key.
        session.parseBody(files);
        Map<String, String> parms = session.getParms();

        for(Map.Entry<String, String> entry : files.entrySet()) {
            String tempPath = entry.getValue();
            String name = parms.get(entry.getKey());
            // A file field left empty in the form gives no temp path or no name, and it is
            // skipped.
            if(TextUtils.isEmpty(tempPath) || TextUtils.isEmpty(name)) continue;

            // Only the last part of the sent name is kept, so "../x.mp3" or "a/b.mp3" is stored
            // directly in this folder.
            File fDst = new File(folder, new File(name).getName());
            if(fDst.getName().startsWith(".")) {
                return Response.newFixedLengthResponse(
                        Status.FORBIDDEN,
                        "text/plain",
                        String.format("Uploading to '%s' is not allowed", fDst.getName())
                );
            }

            // A failed copy ends the request at once; files copied earlier in the loop stay in
            // place.
            if(!FileUtil.copyFileWithTime(context, new File(tempPath), fDst)) {
                return Response.newFixedLengthResponse(
                        Status.INTERNAL_ERROR,
                        "text/plain",
                        String.format("Failed copying uploaded file to '%s'", fDst.getName())
                );
            }
            Logger.log("WEB: upload: OK: " + fDst.getName());

            // Queues the new file for the media scanner so it enters the library; nothing waits
            // for the scan.
            MediaScannerConnection.scanFile(context, new String[] {fDst.getAbsolutePath()}, null, null);
        }

        // The answer to the POST is the refreshed listing of the same folder.
        return listFolder(uri, folder);
    }

    /**
     * Deletes a file or folder below rootPath. It answers 200 with "{}" on success, 403 or 500 on
     * refusal or failure, and null after an exception; a missing target counts as deleted. Audio
     * files go together with their MediaStore rows and are dropped from the playback service's
     * list.
     */
    public Response deleteItem(String uri) {
        try {
            String path = UrlUtils.joinPath(rootPath, uri);
            File file = new File(path);
            if(!isInsideRoot(file)) {
                return Response.newFixedLengthResponse(
                        Status.FORBIDDEN,
                        "text/plain",
                        String.format("Deleting item '%s' is not allowed", uri)
                );
            }

            if(!file.exists()) {
                // Deleting what is already gone answers success, so a repeated DELETE still gets
                // 200.
                return Response.newFixedLengthResponse(Status.OK, "application/json", "{}");
            }

            if(file.isHidden() || file.getName().startsWith(".")) {
                return Response.newFixedLengthResponse(
                        Status.FORBIDDEN,
                        "text/plain",
                        String.format("Deleting item name '%s' is not allowed", file.getName())
                );
            }

            ArrayList<MediaFile2> items;
            if(file.isDirectory()) {
                // For a folder, its songs are collected from the media library so the player can
                // let go of them before the files are removed.
                items = MediaUtils.listFolderSongs(context, file, false, -1, 0);
            } else {
                items = new ArrayList<>();
                // A single file becomes one item whose MediaStore id is looked up by path; items
                // without an id are deleted by path further down.
                items.add(new MediaFile2(
                        MediaUtils.getIdByPath(context, path),
                        path,
                        null
                ));
            }

            // A folder with no songs needs no library or player work and is deleted directly.
            if(ArrayUtils.isEmpty(items)) {
                if(file.isDirectory()) {
                    if(FileUtil.deleteRecursive(context, file)) {
                        return Response.newFixedLengthResponse(Status.OK, "application/json", "{}");
                    } else {
                        return Response.newFixedLengthResponse(
                                Status.INTERNAL_ERROR,
                                "text/plain",
                                String.format("Failed deleting '%s'", uri)
                        );
                    }
                } else {
                    return null;
                }
            }

            // The batch loop reads _ID at column 0 and DATA at column 1, so this order must stay.
            String[] projection = new String[] {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID,
            };

            // Each ID list takes IDs from at most 100 items.
            int MAX_ITEMS_IN_IN = 100;

            // When the current track is among the items, playback stops before its file goes away;
            // wasPlaying lets playback resume or the service react afterwards. Service failures
            // are ignored so the deletion still goes on.
            boolean itemIsPlaying = false;
            boolean wasPlaying = false;
            try {
                if(MediaUtils.service != null) {
                    MediaFile2 currentItem = MediaUtils.service.getCurrentTrack();
                    for(MediaFile2 mediaItem: items) {
                        if(mediaItem.isSameAs(currentItem)) {
                            itemIsPlaying = true;
                            break;
                        }
                    }
                    wasPlaying = MediaUtils.service.isPlaying();
                    if(itemIsPlaying) {
                        try {
                            MediaUtils.service.stopPlayback(true);
                        } catch(Exception e) {
                        }
                    }
                }
            } catch(Exception e) {
            }

            ContentResolver contentResolver = context.getContentResolver();

            ArrayList<MediaFile2> deletedItems = new ArrayList<>();
            File f;

            // Items are handled in batches of MAX_ITEMS_IN_IN; with 250 items, start takes 0, 100
            // and 200, and the end index size takes 100, 200 and 250.
            for(int start = 0; start < items.size(); start += MAX_ITEMS_IN_IN) {
                int size = Math.min(items.size(), start + MAX_ITEMS_IN_IN);
                StringBuilder where = new StringBuilder();

                where.append(MediaStore.Audio.Media._ID + " IN (");

                // Items without an id are left out of the batch and handled by the path loop
                // below.
                int idCount = 0;
                for(int i = start; i < size; i++) {
                    MediaFile2 mediaItem = items.get(i);
                    if(mediaItem.hasId()) {
                        where.append(mediaItem.getId()).append(",");
                        idCount++;
                    }
                }
                where.append("NULL)");

                // if there is any item in `where` query
                if(idCount > 0) {
                    // The list closes with NULL, so the trailing comma stays valid and nothing
                    // matches it; ids 5 and 7 give "_id IN (5,7,NULL)". Only rows still in the
                    // library come back, and each file is deleted through the path the library
                    // holds.
                    Cursor cursor = MediaUtils.query(
                            context,
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            where.toString(),
                            null,
                            null
                    );

                    if (cursor != null) {
                        if (cursor.getCount() > 0) {
                            if (cursor.moveToFirst()) {
                                long itemId;
                                String itemPath;
                                boolean deleted = false;

                                while (!cursor.isAfterLast()) {
                                    itemId = cursor.getLong(0);
                                    itemPath = cursor.getString(1);
                                    f = new File(itemPath);

                                    Logger.log("Delete: " + itemPath);

                                    try {
                                        // The library row is removed only after its file is
                                        // deleted, so a file that stays keeps its row; a failure
                                        // or an exception moves on to the next row.
                                        deleted = FileUtil.deleteFile(context, f);
                                        if (!deleted) {
                                            Logger.error("WEB: deleteItem DB: failed: " + f.getName());
                                            cursor.moveToNext();
                                            continue;
                                        }

                                        Logger.log("WEB: deleteItem DB: OK: " + f.getName());
                                        // Only the id is kept, and the service drops the track by
                                        // it.
                                        deletedItems.add(new MediaFile2(itemId));

                                        Uri uriMediaFile = MediaUtils.getAudioUri(itemId);
                                        contentResolver.delete(uriMediaFile, null, null);
                                    } catch (Exception ex) {
                                        cursor.moveToNext();
                                        Logger.error("WEB: deleteItem DB: exception: " + ex + ", " + f.getName());
                                        continue;
                                    }

                                    cursor.moveToNext();
                                }
                            }
                        }
                        // The cursor is closed after each batch, including a batch with no rows.
                        cursor.close();
                    }
                }
            }

            // Items without a library id are deleted by path and recorded by path for the service.
            for(MediaFile2 mediaItem: items) {
                if(mediaItem.hasId()) continue;

                String itemPath = mediaItem.getPath();
                f = new File(itemPath);

                Logger.log("Web: Delete: "+itemPath+", exist: "+f.exists()+", canRead: "+f.canRead());

                try {
                    boolean deleted = FileUtil.deleteFile(context, f);
                    if(!deleted) {
                        Logger.error("WEB: deleteItem FILE: failed: " + f.getName());
                        continue;
                    }

                    Logger.log("WEB: deleteItem FILE: OK: " + f.getName());
                    deletedItems.add(new MediaFile2(itemPath, null));
                } catch(Exception ex) {
                    Logger.error("WEB: deleteItem FILE: exception: "+ex+", "+f.getName());
                }
            }

            Logger.log("Delete: END: "+deletedItems.size());

            // Any failure here, including a missing service, is ignored, so the answer depends
            // only on what happened on disk.
            try {
                // The values removeTrack returns for the deleted items are added up and passed,
                // with wasPlaying, to handleItemsRemoved.
                if(deletedItems.size() > 0) {
                    int itemPosition = 0;
                    int tmpPosition;
                    for(MediaFile2 mediaItem: deletedItems) {
                        tmpPosition = MediaUtils.service.removeTrack(mediaItem);
                        itemPosition += tmpPosition;
                    }

                    MediaUtils.service.handleItemsRemoved(itemPosition, wasPlaying);
                } else {
                    // Nothing was deleted, so playback that was running before the stop above is
                    // started again.
                    if(wasPlaying) {
                        MediaUtils.service.play(true);
                    }
                }
            } catch(Exception exx) {
            }

            // Runs with the target path after the library work, whether or not any item was
            // deleted.
            ArtworkCache.invalidate(-1, path);

            if(file.isDirectory()) {
                // Removes what is left in the folder, such as files that are not songs, and then
                // the folder itself.
                if(FileUtil.deleteRecursive(context, file)) {
                    return Response.newFixedLengthResponse(Status.OK, "application/json", "{}");
                } else {
                    return Response.newFixedLengthResponse(
                            Status.INTERNAL_ERROR,
                            "text/plain",
                            String.format("Failed deleting '%s'", uri)
                    );
                }
            } else {
                // A file counts as deleted when it no longer exists, whichever of the two loops
                // removed it.
                if(!file.exists()) {
                    return Response.newFixedLengthResponse(Status.OK, "application/json", "{}");
                } else {
                    return Response.newFixedLengthResponse(
                            Status.INTERNAL_ERROR,
                            "text/plain",
                            String.format("Failed deleting '%s'", uri)
                    );
                }
            }
        } catch(Exception ex) {
            Logger.error("WEB: "+ex);
        }
        return null;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The separator suffix keeps
     * out siblings that share the prefix: with root "/sdcard/Music", "/sdcard/Music2/a.mp3" fails,
     * while "/sdcard/Music/a.mp3" and the root itself pass. getCanonicalPath may throw
     * IOException, which the callers catch.
     */
    private boolean isInsideRoot(File file) throws IOException {
        if (TextUtils.isEmpty(rootPath)) {
            return true;
        }
        String base = new File(rootPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Tries the key as given, then with its first letter upper-cased, then all in upper case, so
     * "depth" looks up "depth", "Depth" and "DEPTH". Returns null when none match; an empty key
     * throws in substring and also gives null.
     */
    public String getHeader(IHTTPSession session, String key) {
        String value = null;
        try {
            value = session.getHeaders().get(key);
            if (value == null) {
                String _key = key.substring(0, 1).toUpperCase() + key.substring(1);
                value = session.getHeaders().get(_key);
            }
            if (value == null) {
                value = session.getHeaders().get(key.toUpperCase());
            }
        } catch(Exception ex) {
        }
        return value;
    }

    /**
     * Takes the extension from the URL and falls back to UrlUtils.getExtension when MimeTypeMap
     * finds none. "text/html" stays only when no extension is found or the lookup throws.
     */
    public String getMimeType(String uri) {
        String mimeType = "text/html";
        try {
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri);
            if (TextUtils.isEmpty(ext)) {
                ext = UrlUtils.getExtension(uri);
            }

            if (ext != null) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                mimeType = mime.getMimeTypeFromExtension(ext);
            }
        } catch(Exception ex) {
        }

        return mimeType;
    }

    /**
     * Returns the request body as a namespace-aware DOM document, or null when the body is empty,
     * cannot be read or is not well-formed XML; a contentLength of 0 or less means the length is
     * unknown.
     */
    public Document parseXmlBody(IHTTPSession session, int contentLength) {
        Document document;

        try {
            InputStream is = session.getInputStream();
            // Reading ends once contentLength bytes are held or, with no length given, after a read
            // shorter than the 4096-byte buffer. This avoids waiting for end of stream on a
            // connection that stays open.
            byte[] input = new byte[4096];
            int bytesRead;
            ByteArrayOutputStream boas = new ByteArrayOutputStream();

            while (true) {
                // A read that throws leaves bytesRead at -1 and ends reading as end of stream
                // would.
                bytesRead = -1;
                try {
                    bytesRead = is.read(input);
                } catch(Exception ex) {
                }

                if (bytesRead < 0) {
                    break;
                } else if(bytesRead == 0) {
                    // nothing available yet: wait and read again, stop reading when interrupted
                    try {
                        Thread.sleep(100);
                    } catch(Exception ex) {
                        break;
                    }
                    continue;
                }

                try {
                    boas.write(input, 0, bytesRead);

                    // With contentLength 300, reading stops once 300 bytes are held; with no
                    // length, reads of 4096 and then 300 bytes stop after the second read.
                    if (contentLength > 0 ? boas.size() >= contentLength : bytesRead < input.length) {
                        if (boas.size() > 0) {
                            break;
                        }
                    }
                } catch(Exception ex) {
                    Logger.error("WEB: XML exception: " + ex);
                    return null;
                }
            }

            if(boas.size() <= 0) {
                return null;
            }

            // parse XML
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Lets callers match elements by namespace URI and local name rather than by prefix.
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // never resolve external entities referenced by the request body
            builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            // toString decodes the bytes with the platform's default charset.
            document = builder.parse(new InputSource(new StringReader(boas.toString())));
        } catch (Exception ex) {
            Logger.error("WEB: XML exception: " + ex);
            return null;
        }

        return document;
    }


    /**
     * Replaces NanoHTTPD's temp file handling so request bodies, uploads included, are buffered in
     * the app's external cache; if setting the factory throws, the server keeps its default
     * handling.
     */
    public void setupTempFileManager(Context context) {
        try {
            setTempFileManagerFactory(new TempFileManagerFactory());
        } catch(Exception ex) {
        }
    }

    /**
     * Each call to create gives a new TempFileManager with its own list of files.
     */
    public class TempFileManagerFactory implements IFactory<ITempFileManager> {
        @Override
        public ITempFileManager create() {
            return new TempFileManager();
        }
    }

    /**
     * Non-static so it can reach context. It tracks each temp file it creates so clear can delete
     * them; NanoHTTPD clears the manager once a request is done, after uploadFiles has already
     * copied the uploads out.
     */
    public class TempFileManager implements ITempFileManager {
        public final File tmpdir;
        public final List<ITempFile> tempFiles;

        public TempFileManager() {
            // The folder is created here when missing.
            tmpdir = new File(context.getExternalCacheDir(), "NanoHTTPD");
            if (!tmpdir.exists()) {
                tmpdir.mkdirs();
            }
            tempFiles = new ArrayList<>();
        }

        @Override
        public void clear() {
            // A file that fails to delete is logged and then forgotten, because the list is
            // emptied anyway.
            for (ITempFile file : this.tempFiles) {
                try {
                    file.delete();
                } catch (Exception e) {
                    Logger.error("WEB: could not delete temp file: " + file.getName());
                }
            }
            this.tempFiles.clear();
        }

        @Override
        public ITempFile createTempFile(String filename_hint) throws IOException {
            // The name hint is not used; DefaultTempFile makes a new file in tmpdir.
            DefaultTempFile tempFile = new DefaultTempFile(this.tmpdir);
            this.tempFiles.add(tempFile);
            return tempFile;
        }
    }
}
