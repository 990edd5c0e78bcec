/*
 * Serves a WebDAV interface on top of HttpFileServer. serve() hands each request method to a
 * handler, and each handler maps the request URI under rootPath, checks the result with
 * isInsideRoot and answers with a NanoHTTPD Response. PROPFIND builds multistatus XML through
 * appendFileProps, GET and HEAD stream a file whole or as one byte range, and PUT, MKCOL, DELETE,
 * COPY and MOVE change the file system through File, FileUtil and the inherited deleteItem,
 * passing changed files to the media scanner. LOCK and UNLOCK answer with tokens but keep no lock
 * state between requests. A handler that returns null or throws leaves the request to the base
 * class's serve.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;
import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;

import com.selneria.jetaudio.folderBrowser.JFolderBrowserWnd;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.nanohttpd.protocols.http.IHTTPSession;
import org.nanohttpd.protocols.http.NanoHTTPD;
import org.nanohttpd.protocols.http.request.Method;
import org.nanohttpd.protocols.http.response.Response;
import org.nanohttpd.protocols.http.response.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Uses rootPath, context, getHeader, parseXmlBody, getMimeType and deleteItem from HttpFileServer.
 * Every handler follows the same pattern: decode the URI with LatencyKeyUtil.toUtf8, join it under
 * rootPath, check it, act, and build the reply, returning null from its outer catch.
 */
public class WebDavFileServer extends HttpFileServer
{
    public static final Object lock = new Object();

    /**
     * Passes the port and the root straight to HttpFileServer. Nothing WebDAV-specific is set up
     * here, because every handler builds its state per request.
     */
    public WebDavFileServer(Context context, int listenPort, String rootPath)
    {
        super(context, listenPort, rootPath);
    }

    @Override
    public Response serve(IHTTPSession session)
    {
        Method method = session.getMethod();
        String uri = session.getUri();

        Response response = null;

        try
        {
            if(method == Method.OPTIONS)
            {
                response = handleOptions(session);
            }
            else if(method == Method.PROPFIND)
            {
                response = handlePropfind(session);
            }
            else if(method == Method.PROPPATCH)
            {
                response = handleProppatch(session);
            }
            else if(method == Method.LOCK)
            {
                response = handleLock(session);
            }
            else if(method == Method.UNLOCK)
            {
                response = handleUnlock(session);
            }
            else if(method == Method.GET || method == Method.HEAD)
            {
                response = handleGet(session);
            }
            else if(method == Method.PUT)
            {
                response = handlePut(session);
            }
            else if(method == Method.MKCOL)
            {
                response = handleMkcol(session);
            }
            else if(method == Method.DELETE)
            {
                response = handleDelete(session);
            }
            else if(method == Method.COPY)
            {
                response = handleCopy(session);
            }
            else if(method == Method.MOVE)
            {
                response = handleMove(session);
            }
        }
        catch(Exception e)
        {

        }

        // A handler answered, so the method, the URI and the chosen status are logged together for
        // each request that is handled here.
        if(response != null)
        {
            Logger.log("WEB: " + method + ", " + uri + ": " + response.getStatus());
            return response;
        }

        Logger.error("WEB: no response: " + method + ", " + uri);
        return super.serve(session);
    }

    /**
     * Answers OPTIONS for any path without looking at it. DAV class 1 covers the basic methods,
     * and class 2 tells clients that LOCK and UNLOCK are available, which handleLock and
     * handleUnlock answer.
     */
    public final Response handleOptions(IHTTPSession session)
    {
        Response response = Response.newFixedLengthResponse(null);
        response.addHeader("DAV", "1, 2");

        return response;
    }

    /**
     * Bit flags for the properties a PROPFIND reports. PROP_ALL is 0x0F, all four bits, and it is
     * used when the request has no body or asks for allprop.
     */
    private static final int PROP_RESOURCETYPE = 0x01;
    private static final int PROP_CREATIONDATE = 0x02;
    private static final int PROP_GETLASTMODIFIED = 0x04;
    private static final int PROP_GETCONTENTLENGTH = 0x08;
    private static final int PROP_ALL = PROP_RESOURCETYPE | PROP_CREATIONDATE | PROP_GETLASTMODIFIED | PROP_GETCONTENTLENGTH;


    /**
     * Appends one D:response element for a path to sb. Each bit in props adds its element, and
     * getlastmodified and getcontentlength appear only for regular files, so a directory asked for
     * all four properties gets only resourcetype and creationdate. The propstat always reports
     * 200, whatever was asked for and whether or not the file could be read.
     */
    public final void appendFileProps(String fullFilePath, String hrefUri, int props, StringBuilder sb)
    {
        // The href is percent-encoded with '/' kept as a separator, so "/My Music/a b.mp3" becomes
        // "/My%20Music/a%20b.mp3" and still splits into path segments on the client.
        hrefUri = Uri.encode(hrefUri, "/");
        File file = new File(fullFilePath);

        sb.append("<D:response>");
        sb.append("<D:href>" + hrefUri + "</D:href>");
        sb.append("<D:propstat>");
        sb.append("<D:prop>");
        {
            if((props & PROP_RESOURCETYPE) != 0)
            {
                if (file.isDirectory())
                {
                    sb.append("<D:resourcetype><D:collection/></D:resourcetype>");
                }
                else
                {
                    sb.append("<D:resourcetype/>");
                }
            }

            if((props & PROP_CREATIONDATE) != 0)
            {
                sb.append("<D:creationdate>");
                    {
                        // java.io.File gives no creation time, so creationdate also shows
                        // lastModified. The formatter runs in UTC, and the Z pattern then prints
                        // the zone as +0000.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        sb.append(sdf.format(new Date(file.lastModified())));
                    }
                sb.append("</D:creationdate>");
            }

            if((props & PROP_GETLASTMODIFIED) != 0)
            {
                if (file.isFile())
                {
                    sb.append("<D:getlastmodified>");
                    {
                        // Locale.US keeps the day and month names in English whatever the device
                        // language is. The UTC zone makes the literal GMT suffix true.
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                        sb.append(sdf.format(new Date(file.lastModified())));
                    }
                    sb.append("</D:getlastmodified>");
                }
            }

            if((props & PROP_GETCONTENTLENGTH) != 0)
            {
                if (file.isFile())
                {
                    sb.append("<D:getcontentlength>" + file.length() + "</D:getcontentlength>");
                }
            }
        }

        sb.append("</D:prop>");
        sb.append("<D:status>HTTP/1.1 200 OK</D:status>");
        sb.append("</D:propstat>");
        sb.append("</D:response>\n");


    }

    /**
     * Builds the same element shape as appendFileProps without touching the file system: a plain
     * resourcetype and a content length of 0. The two date bits are ignored. handlePropfind calls
     * it only when the item is not found by its second existence check.
     */
    public final void appendBasicProps(String fullFilePath, String hrefUri, int props, StringBuilder sb)
    {
        hrefUri = Uri.encode(hrefUri, "/");

        sb.append("<D:response>");
        sb.append("<D:href>" + hrefUri + "</D:href>");
        sb.append("<D:propstat>");
        sb.append("<D:prop>");
        {
            if((props & PROP_RESOURCETYPE) != 0)
            {
                sb.append("<D:resourcetype/>");
            }

            if((props & PROP_GETCONTENTLENGTH) != 0)
            {
                sb.append("<D:getcontentlength>" + 0 + "</D:getcontentlength>");
            }
        }

        sb.append("</D:prop>");
        sb.append("<D:status>HTTP/1.1 200 OK</D:status>");
        sb.append("</D:propstat>");
        sb.append("</D:response>\n");
    }

    /**
     * Answers PROPFIND with a 207 multistatus body for Depth 0 (the item) or Depth 1 (the item and
     * its visible children). The steps run in this order: root check, Depth check, body parse to
     * choose the properties, existence and hidden-name checks, then XML assembly. An exception
     * outside the body parse is logged and gives null, which leaves the request to serve's
     * fallback.
     */
    public final Response handlePropfind(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            session.getParms();

            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);

            if(!isInsideRoot(fullPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Retrieving properties for '%s' is not allowed", uri));
            }

            // The Depth value is taken as sent and must be a number.
            String depthStr = getHeader(session, "depth");

            int depth = 0;

            try {
                // A missing header makes Integer.valueOf throw as well, so both "infinity" and an
                // absent Depth get 400.
                depth = Integer.valueOf(depthStr);
            }
            catch (Exception e)
            {
                // only numeric depths 0 and 1 are supported
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Unsupported 'Depth' header: %s", depthStr));
            }

            if(depth != 0 && depth != 1)
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Unsupported 'Depth' header: %s", depthStr));
            }

            int props = PROP_ALL;

            try
            {
                Document docRequest = null;

                // The body is parsed only when one is announced. Without a body, every property is
                // reported.
                if (session.getBodySize() > 0)
                {
                    docRequest = parseXmlBody(session, (int) session.getBodySize());
                }

                if(docRequest != null)
                {
                    // Lookups use the root element's own namespace, so allprop and prop are found
                    // only when they are in the same namespace as the root (DAV: in normal
                    // requests).
                    Element eles = docRequest.getDocumentElement();
                    String namespace = eles.getNamespaceURI();

                    NodeList allProp = eles.getElementsByTagNameNS(namespace, "allprop");
                    NodeList prop = eles.getElementsByTagNameNS(namespace, "prop");

                    // allprop is checked first, so it keeps PROP_ALL even when a prop element is
                    // also present.
                    if(allProp != null && allProp.getLength() > 0)
                    {
                        // do nothing
                    }
                    else if(prop != null && prop.getLength() > 0)
                    {
                        // Only the first prop element is read. props restarts at 0 and gains one
                        // bit for each of the four known names found under it. A prop that lists
                        // only other properties yields responses with an empty D:prop element.
                        Element element = (Element)prop.item(0);

                        props = 0;

                        NodeList resourcetype = element.getElementsByTagNameNS(namespace, "resourcetype");

                        if(resourcetype != null && resourcetype.getLength() > 0)
                        {
                            props |= PROP_RESOURCETYPE;
                        }

                        NodeList creationdate = element.getElementsByTagNameNS(namespace, "creationdate");

                        if(creationdate != null && creationdate.getLength() > 0)
                        {
                            props |= PROP_CREATIONDATE;
                        }

                        NodeList getlastmodified = element.getElementsByTagNameNS(namespace, "getlastmodified");

                        if(getlastmodified != null && getlastmodified.getLength() > 0)
                        {
                            props |= PROP_GETLASTMODIFIED;
                        }

                        NodeList getcontentlength = element.getElementsByTagNameNS(namespace, "getcontentlength");

                        if(getcontentlength != null && getcontentlength.getLength() > 0)
                        {
                            props |= PROP_GETCONTENTLENGTH;
                        }


                    }
                    else
                    {
                        // A body with a root but neither allprop nor prop is refused with 400.
                        // This return sits outside the effect of the catch below, so the client
                        // sees it.
                        return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "Invalid DAV properties");
                    }
                }
            }
            catch(Exception e)
            {

            }

            // If reading the body threw, the catch above drops the error and the request goes on,
            // with props at whatever value it had reached.
            File file = new File(fullPath);

            if(!file.exists())
            {
                return Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, String.format("'%s' does not exist", uri));
            }

            // A hidden item or a name starting with a dot is refused even when the request names
            // it directly, so such items can be neither listed nor queried.
            if(file.isHidden() || file.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Retrieving properties for item name '%s' is not allowed", file.getName()));
            }

            StringBuilder sb = new StringBuilder();

            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
            sb.append("<D:multistatus xmlns:D=\"DAV:\">\n");

            {
                // Makes the request path absolute with a leading '/'. It is the item's own href
                // and the base for its children's hrefs.
                String subFilePath = UrlUtils.joinPath("/", uri);

                // The item was found to exist a few lines above, so the else branch is reached
                // only if it has gone by this second check.
                if (file.exists())
                {
                    appendFileProps(fullPath, subFilePath, props, sb);

                    if(depth == 1)
                    {
                        File[] files = null;

                        if(file.isDirectory())
                        {
                            // A null from listFiles means the directory could not be read. The
                            // reply is then 500 and the self entry already in sb is dropped.
                            files = file.listFiles();

                            if(files == null)
                            {
                                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed listing directory '%s'", subFilePath));
                            }

                            // The array is sorted with FolderFirstComparator. The two passes below
                            // still split directories from files themselves, each pass keeping the
                            // sorted order within its group.
                            Arrays.sort(files, new JFolderBrowserWnd.FolderFirstComparator());
                        }

                        if (files != null && files.length > 0)
                        {
                            // directories first
                            for (File subFile : files)
                            {
                                // First pass: directories only, so they come before files in the
                                // multistatus.
                                if(!subFile.isDirectory())
                                {
                                    continue;
                                }

                                // Hidden entries and dot names are skipped in both passes, the
                                // same items handlePropfind and handleGet refuse when they are
                                // asked for directly.
                                if(subFile.isHidden())
                                {
                                    continue;
                                }

                                String name = subFile.getName();

                                if (!name.startsWith("."))
                                {
                                    appendFileProps(UrlUtils.joinPath(fullPath, name), UrlUtils.joinPath(subFilePath, name), props, sb);
                                }
                            }

                            // files
                            for (File subFile : files)
                            {
                                // Second pass: everything that is not a directory.
                                if(subFile.isDirectory())
                                {
                                    continue;
                                }

                                if(subFile.isHidden())
                                {
                                    continue;
                                }

                                String name = subFile.getName();

                                if (!name.startsWith("."))
                                {
                                    appendFileProps(UrlUtils.joinPath(fullPath, name), UrlUtils.joinPath(subFilePath, name), props, sb);
                                }
                            }
                        }
                    }
                }
                else
                {
                    appendBasicProps(fullPath, subFilePath, props, sb);
                }
            }

            sb.append("</D:multistatus>");

            // 207 Multi-Status with an XML body. The charset is sent as a separate header, not as
            // a parameter of the content type.
            Response response = Response.newFixedLengthResponse(Status.MULTI_STATUS, "application/xml", sb.toString());
            response.addHeader("charset", "utf-8");

            return response;
        }
        catch(Exception e)
        {
            Logger.error("WEB: PROPFIND: " + e);
        }

        return null;
    }

    /**
     * Supports one property, Win32LastModifiedTime, which becomes the file's modification time.
     * The path must be inside the root. Otherwise the reply is always a 207 that names the path
     * with status 200, whether or not the time was found, parsed or applied.
     */
    public final Response handleProppatch(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);

            if(!isInsideRoot(fullPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Changing properties for '%s' is not allowed", uri));
            }

            Date modifyTime = null;

            try
            {
                if (session.getBodySize() > 0)
                {
                    Document docRequest = parseXmlBody(session, (int) session.getBodySize());

                    if (docRequest != null)
                    {
                        Element elemRoot = docRequest.getDocumentElement();
                        String namespace = elemRoot.getNamespaceURI();

                        // The expected shape is propertyupdate, then its first set, then that
                        // set's first prop, then the child elements. Names are compared by local
                        // name, ignoring case, within the root element's namespace.
                        if (elemRoot.getLocalName().compareToIgnoreCase("propertyupdate") == 0) {
                            NodeList elemSetList = elemRoot.getElementsByTagNameNS(namespace, "set");

                            if (elemSetList != null && elemSetList.getLength() > 0) {
                                Element elemSet = (Element) elemSetList.item(0);

                                if (elemSet != null) {
                                    NodeList elemPropList = elemSet.getElementsByTagNameNS(namespace, "prop");

                                    if (elemPropList != null && elemPropList.getLength() > 0) {
                                        Element elemProp = (Element) elemPropList.item(0);

                                        if (elemProp != null) {
                                            NodeList nodes = elemProp.getChildNodes();

                                            if (nodes != null) {
                                                for (int i = 0; i < nodes.getLength(); i++) {
                                                    // Text and whitespace nodes between the property
                                                    // elements are skipped.
                                                    if (!(nodes.item(i) instanceof Element)) {
                                                        continue;
                                                    }

                                                    Element elem = (Element) nodes.item(i);

                                                    // The first Win32LastModifiedTime element decides.
                                                    // Its first child node is parsed as an HTTP-date in
                                                    // the same English, GMT form that getlastmodified
                                                    // writes. A value in another form throws a
                                                    // ParseException, which is logged below, and
                                                    // modifyTime stays null.
                                                    if (elem.getLocalName().compareToIgnoreCase("Win32LastModifiedTime") == 0) {
                                                        NodeList textNodes = elem.getChildNodes();

                                                        if (textNodes != null && textNodes.getLength() > 0) {
                                                            Node t = textNodes.item(0);
                                                            String sTime = t.getNodeValue();
                                                            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                                                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                            modifyTime = sdf.parse(sTime);
                                                        }

                                                        // The loop stops at the first matching element, even
                                                        // when that element had no text.
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                Logger.error("WEB: PROPPATCH: " + e.toString());
            }

            // The time is applied only when it was parsed and the item exists. Exceptions while
            // setting it are dropped without a log line.
            if(modifyTime != null)
            {
                try
                {
                    File file = new File(fullPath);

                    if(file.exists())
                    {
                        file.setLastModified(modifyTime.getTime());
                        Logger.debugFormatted("WEB: PROPPATCH: %s last modified time set to -> %s", uri, modifyTime.toString());
                    }
                }
                catch(Exception e)
                {

                }
            }

            StringBuilder sb = new StringBuilder();

            sb.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
            sb.append("<D:multistatus xmlns:D=\"DAV:\">\n");

            {
                // The href is the request path with a leading '/' added when it is missing, then
                // percent-encoded as in appendFileProps.
                String subFilePath = "/";

                if(!uri.startsWith("/"))
                {
                    subFilePath = UrlUtils.joinPath(subFilePath, uri);
                }
                else
                {
                    subFilePath = uri;
                }

                {
                    sb.append("<D:response>");
                    sb.append("<D:href>" + Uri.encode(subFilePath, "/") + "</D:href>");
                    sb.append("<D:propstat>");

                    { sb.append("<D:status>HTTP/1.1 " + 200 + " " + "OK" + "</D:status>"); }

                    sb.append("</D:propstat>");
                    sb.append("</D:response>\n");
                }
            }

            sb.append("</D:multistatus>");

            Response response = Response.newFixedLengthResponse(Status.MULTI_STATUS, "application/xml", sb.toString());
            response.addHeader("charset", "utf-8");

            return response;
        }
        catch(Exception e)
        {
            Logger.error("WEB: PROPPATCH: " + e);
        }

        return null;
    }

    /**
     * Grants only exclusive write locks. It reads lockinfo from the body, checks the scope and the
     * type, and replies 200 with a lockdiscovery body and a Lock-Token header. No lock is
     * recorded, so each request gets a fresh token and nothing is kept for handleUnlock or for
     * later requests.
     */
    public final Response handleLock(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            uri = LatencyKeyUtil.toUtf8(uri);
            UrlUtils.joinPath(rootPath, uri);

            String scope = null;
            String type = null;
            String href = null;

            // Depth and Timeout are echoed back verbatim in the reply, and an absent Timeout
            // simply leaves that element out.
            String depth = getHeader(session, "depth");
            String timeout = getHeader(session, "timeout");


            try
            {
                Logger.log("WEB: LOCK: bodySize: " + session.getBodySize() + ": " +  uri);

                Document docRequest = null;

                // Without a body, scope and type stay null, and the check below answers 400.
                if (session.getBodySize() > 0)
                {
                    docRequest = parseXmlBody(session, (int) session.getBodySize());
                }

                if(docRequest != null)
                {
                    Element eles = docRequest.getDocumentElement();
                    String namespace = eles.getNamespaceURI();

                    // expected body: lockinfo with lockscope, locktype and an optional owner href
                    if(eles.getLocalName().equalsIgnoreCase("lockinfo"))
                    {
                        // The scope and the type are the local names of the first child nodes of
                        // lockscope and locktype, so <D:lockscope><D:exclusive/></D:lockscope>
                        // gives "exclusive". If that first child is a text node, getLocalName
                        // returns null and the request ends with 400.
                        NodeList lockscope = eles.getElementsByTagNameNS(namespace, "lockscope");

                        if(lockscope != null && lockscope.getLength() > 0)
                        {
                            Element eScope = (Element)lockscope.item(0);
                            scope = eScope.getFirstChild().getLocalName();
                        }

                        NodeList locktype = eles.getElementsByTagNameNS(namespace, "locktype");

                        if(locktype != null && locktype.getLength() > 0)
                        {
                            Element eType = (Element)locktype.item(0);
                            type = eType.getFirstChild().getLocalName();
                        }

                        NodeList owner = eles.getElementsByTagNameNS(namespace, "owner");

                        if(owner != null && owner.getLength() > 0)
                        {
                            Element eOwner = (Element)owner.item(0);
                            NodeList hrefs = eOwner.getElementsByTagNameNS(namespace, "href");

                            if(hrefs != null && hrefs.getLength() > 0)
                            {
                                Element eHref = (Element)hrefs.item(0);
                                // The owner href text is kept only to echo it back in the
                                // lockdiscovery body.
                                href = eHref.getTextContent();
                            }
                        }

                    }
                }
                else
                {
                    Logger.error("WEB: LOCK: xml is null: " + uri);
                }
            }
            catch(Exception e)
            {
                Logger.error("WEB: LOCK exception: " + e + ": " + uri);
            }

            // An error while parsing above is only logged, so a malformed body reaches this check
            // and gets 400 instead of an exception response.
            if(TextUtils.isEmpty(scope) || TextUtils.isEmpty(type))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "Invalid DAV properties");
            }

            // An absent Depth header is reported as Infinity in the reply.
            if(depth == null)
                depth = "Infinity";

            // Comparison ignores case. A shared lock, or any type other than write, is refused
            // with 403.
            if(!scope.equalsIgnoreCase("exclusive") || !type.equalsIgnoreCase("write"))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, "Locking request is not allowed");
            }

            // The opaquelocktoken scheme followed by a random UUID, generated anew for every
            // request.
            String token = "opaquelocktoken:" + UUID.randomUUID().toString();

            StringBuffer body = new StringBuffer();
            body.append("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
            body.append("<D:prop xmlns:D=\"DAV:\">\n");

            {
                body.append("<D:lockdiscovery>\n<D:activelock>\n");

                    // Type and scope are written as element names exactly as the client sent them,
                    // so "Exclusive" produces <D:Exclusive/>.
                    body.append(String.format("<D:locktype><D:%s/></D:locktype>\n", type));
                    body.append(String.format("<D:lockscope><D:%s/></D:lockscope>\n", scope));
                    body.append(String.format("<D:depth>%s</D:depth>\n", depth));

                    if(href != null)
                        body.append(String.format("<D:owner><D:href>%s</D:href></D:owner>\n", href));

                    if(timeout != null)
                        body.append(String.format("<D:timeout>%s</D:timeout>\n", timeout));

                    body.append(String.format("<D:locktoken><D:href>%s</D:href></D:locktoken>\n", token));
                    body.append(String.format("<D:lockroot><D:href>%s</D:href></D:lockroot>\n",  "http://" + UrlUtils.joinPath(getHeader(session, "host"), Uri.encode(uri, "/"))));
                body.append("</D:activelock>\n</D:lockdiscovery>\n");
            }


            body.append("</D:prop>");

            Response response = Response.newFixedLengthResponse(Status.OK, "application/xml", body.toString());
            response.addHeader("charset", "utf-8");
            // The same token goes in the header, in angle brackets, and in the body's locktoken
            // href.
            response.addHeader("Lock-Token", "<" + token + ">");

            return response;
        }
        catch(Exception e)
        {
            Logger.error("WEB: LOCK: " + e);
        }

        return null;
    }

    /**
     * Accepts any non-empty Lock-Token and answers 204. The token is not compared with anything,
     * since handleLock keeps none.
     */
    public final Response handleUnlock(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            uri = LatencyKeyUtil.toUtf8(uri);
            UrlUtils.joinPath(rootPath, uri);

            // Two spellings of the header key are tried through getHeader before the token counts
            // as missing.
            String lockToken = getHeader(session, "lock-token");

            if(lockToken == null)
                lockToken = getHeader(session, "lock-Token");

            if(TextUtils.isEmpty(lockToken))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "Missing 'Lock-Token' header");
            }

            return Response.newFixedLengthResponse(Status.NO_CONTENT, NanoHTTPD.MIME_PLAINTEXT, "");
        }
        catch(Exception e)
        {
            Logger.error("WEB: UNLOCK: " + e);

        }

        return null;
    }

    /**
     * Serves both GET and HEAD. The steps are: root check, 404 for a missing item, 403 for hidden
     * and dot names, an empty 200 for directories, then the file stream, whole or as one byte
     * range.
     */
    public final Response handleGet(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);

            if(!isInsideRoot(fullPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Downloading '%s' is not allowed", uri));
            }

            File fSrc = new File(fullPath);

            if(!fSrc.exists())
            {
                return Response.newFixedLengthResponse(Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, String.format("'%s' does not exist", uri));
            }

            if(fSrc.isHidden()  || fSrc.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Downloading item name '%s' is not allowed", fSrc.getName()));
            }

            if(fSrc.isDirectory())
            {
                // A directory is answered with an empty 200 body, not with a listing.
                return Response.newFixedLengthResponse("");
            }

            FileInputStream inputStream = null;

            try
            {
                // Direct file access is tried first. A failure here is caught so the storage
                // access framework path below can be tried.
                inputStream = new FileInputStream(fSrc);
            }
            catch (Exception e)
            {
                // direct access failed, fall back to the storage access framework
                if(BuildUtils.isLollipopOrLater())
                {
                    // A null DocumentFile leaves inputStream null, which ends in the 403 below.
                    // Before Lollipop no fallback is tried, so a file that cannot be opened
                    // directly also gets 403.
                    DocumentFile docDst = FileUtil.getDocumentFileOrCreate(context, fSrc, false, false);

                    if(docDst != null)
                    {
                        ContentResolver cr = context.getContentResolver();

                        Uri uriDst = docDst.getUri();
                        inputStream = (FileInputStream) cr.openInputStream(uriDst);
                    }

                    Logger.log("WEB: GET: using SAF: " + fSrc.getName());
                }
            }

            // The same 403 message is used whether the file was refused or could not be opened at
            // all.
            if(inputStream == null)
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Downloading item name '%s' is not allowed", fSrc.getName()));
            }


            // The length comes from the File, not from the stream, and sizes both the full reply
            // and every partial reply.
            long contentLength = fSrc.length();

            String range = getHeader(session, "range");
            // rangeFrom -1 means no start was given. rangeLen holds the end position as parsed
            // until the branches below turn it into a length.
            long rangeFrom = -1;
            long rangeLen = 0;

            // Only a single "bytes=" range becomes a partial response. A
            // list such as "bytes=0-1,5-6" gives two tokens and is served whole with 200.
            if(range != null && range.startsWith("bytes="))
            {
                String[] tokens = range.substring("bytes=".length()).split(",");

                // multiple parts not supported
                if(tokens.length == 1)
                {
                    // The limit -1 keeps a trailing empty part, so "500-" splits into "500" and
                    // "", not into "500" alone.
                    String[] parts = tokens[0].split("-", -1);

                    // need from & to
                    if (parts.length == 2)
                    {
                        try
                        {
                            if (!TextUtils.isEmpty(parts[0]))
                            {
                                rangeFrom = Long.valueOf(parts[0]);
                            }

                            if (!TextUtils.isEmpty(parts[1]))
                            {
                                rangeLen = Long.valueOf(parts[1]);
                            }
                            else
                            {
                                // no end given: read up to the end of the file
                                rangeLen = -1;
                            }
                        }
                        catch (Exception e)
                        {
                            // A part that is not a number leaves rangeLen at 0, and rangeFrom
                            // keeps any value that was parsed before the failure.
                            rangeLen = 0;
                        }

                        // turn the end position into a length
                        if (rangeFrom >= 0 && rangeLen >= rangeFrom)
                        {
                            // "bytes=0-99" gives rangeFrom 0 and end 99, so the length is 99 - 0 +
                            // 1 = 100.
                            rangeLen = rangeLen - rangeFrom + 1;
                        }
                        else if (rangeFrom >= 0)
                        {
                            // An open end ("bytes=500-", rangeLen -1) or an end before the start
                            // ("bytes=100-50") becomes the whole file length here, which is
                            // trimmed below to the bytes left after the start.
                            rangeLen = contentLength;
                        }
                        else if (rangeLen <= 0)
                        {
                            // Neither a start nor a positive length was given, so no range applies
                            // and the file is served whole.
                            rangeLen = 0;
                        }
                        else
                        {
                            // A suffix range: "bytes=-200" on a 1000-byte file gives rangeFrom 800
                            // and rangeLen 200. On a 150-byte file the start is clamped to 0.
                            rangeFrom = Math.max(contentLength - rangeLen, 0);
                        }
                    }
                }
            }

            // A partial reply needs a start of 0 or more and a length above 0. Every other request
            // is served whole with 200.
            if(rangeFrom >= 0 && rangeLen > 0)
            {
                long actualStartPosition;
                long actualLen;

                // from to
                if (rangeFrom >= 0)
                {
                    if (rangeFrom >= contentLength)
                    {
                        inputStream.close();
                        Response notSatisfiable = Response.newFixedLengthResponse(Status.RANGE_NOT_SATISFIABLE, NanoHTTPD.MIME_PLAINTEXT, "");
                        notSatisfiable.addHeader("Content-Range", "bytes */" + contentLength);
                        return notSatisfiable;
                    }

                    actualStartPosition = Math.min(rangeFrom, contentLength);
                    // On a 1000-byte file, "bytes=500-" has rangeLen 1000 and is trimmed to 500,
                    // giving "bytes 500-999/1000".
                    actualLen = Math.min(rangeLen, contentLength - actualStartPosition);
                }
                // -lenToSeek
                else
                {
                    actualLen = Math.min(rangeLen, contentLength);
                    actualStartPosition = fSrc.length() - actualLen;
                }

                // Moves the stream to the start position. The response then reads actualLen bytes
                // from there.
                inputStream.skip(actualStartPosition);

                Response response = Response.newFixedLengthResponse(Status.PARTIAL_CONTENT, getMimeType(fullPath), inputStream, actualLen);
                response.addHeader("Content-Range", String.format("bytes %d-%d/%d", actualStartPosition, actualStartPosition + actualLen - 1, contentLength));

                return response;
            }

            // The whole file with 200, for requests with no usable range.
            return Response.newFixedLengthResponse(Status.OK, getMimeType(fullPath), inputStream, contentLength);
        }
        catch(Exception e)
        {
            Logger.error("WEB: GET: " + e);
        }

        return null;
    }

    /**
     * Stores an uploaded body at the request path. The body goes to a temporary file first, then
     * the checks run, then the temporary file is copied to the target and deleted. The reply is
     * 201 for a new file, 204 for a replaced one, or an error status for each refused case.
     */
    public final Response handlePut(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            Map<String, String> files = new HashMap<String, String>();
            // The body is read before any check, so every PUT has its body consumed, even one that
            // is refused below.
            session.parseBody(files);

            String range = getHeader(session, "range");

            // Any Range header is refused with 400, so only whole-file uploads are accepted.
            if(!TextUtils.isEmpty(range))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "Range uploads not supported");
            }

            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);

            if(!isInsideRoot(fullPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Uploading to '%s' is not allowed", uri));
            }


            File fSrc = new File(fullPath);

            File fParent = fSrc.getParentFile();

            // The parent must already exist and be a directory. PUT never creates folders, and a
            // missing parent gets 409.
            if(!fParent.exists() || !fParent.isDirectory())
            {
                return Response.newFixedLengthResponse(Status.CONFLICT, NanoHTTPD.MIME_PLAINTEXT, String.format("Missing intermediate collection(s) for '%s'", uri));
            }

            // Whether the target existed before decides between 204 and 201 at the end of the
            // method.
            boolean isOverwrite = fSrc.exists();

            if(isOverwrite)
            {
                // PUT onto an existing directory is refused with 405.
                if (fSrc.isDirectory())
                {
                    return Response.newFixedLengthResponse(Status.METHOD_NOT_ALLOWED, NanoHTTPD.MIME_PLAINTEXT, String.format("PUT not allowed on existing collection '%s'", uri));
                }
            }

            // Only the dot-name test applies to uploads. The hidden-file test that GET uses is not
            // made here.
            if(fSrc.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Uploading to '%s' is not allowed", fSrc.getName()));
            }


            if(files.isEmpty())
            {
                // Null sends the request on to the base class's serve.
                return null;
            }

            // path of the temporary file holding the uploaded body
            String content = files.get("content");

        if(TextUtils.isEmpty(content))
            {
                Logger.error("WEB: PUT: No content for PUT request");
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, "No content for PUT request");
            }

            File f = new File(content);

            Response response = null;

            // Uploads longer than 0 bytes are passed to the media scanner, and nothing waits for
            // the scan to finish. Empty uploads are not scanned.
            if(FileUtil.copyFileWithTime(context, f, fSrc))
            {
                if(f.length() > 0)
                {
                    MediaScannerConnection.scanFile(context, new String[] {fullPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                }

                response = Response.newFixedLengthResponse("");
                // 204 when an existing file was replaced, 201 when a new file was created.
                response.setStatus(isOverwrite ? Status.NO_CONTENT : Status.CREATED);
            }
            else
            {
                response = Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed copying uploaded file to '%s'", uri));
            }


            try
            {
                // The temporary file is deleted whether or not the copy succeeded.
                f.delete();
            }
            catch (Exception e)
            {
                Logger.error("WEB: PUT: delete temp exception: " + e);
            }

            return response;
        }
        catch(Exception e)
        {
            Logger.error("WEB: PUT: " + e);
        }

        return null;

    }

    /**
     * Creates one directory at the request path. A request body is refused, and the parent must
     * already exist.
     */
    public final Response handleMkcol(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            Map<String, String> files = new HashMap<String, String>();
            session.parseBody(files);

            // Any entry that parseBody puts in the map counts as a request body and is refused
            // with 415.
            if(!files.isEmpty())
            {
                return Response.newFixedLengthResponse(Status.UNSUPPORTED_MEDIA_TYPE, NanoHTTPD.MIME_PLAINTEXT, "Unexpected request body for MKCOL method");
            }

            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);

            if(!isInsideRoot(fullPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Creating directory '%s' is not allowed", uri));
            }


            File fSrc = new File(fullPath);

            File fParent = fSrc.getParentFile();

            // Only the parent's existence is checked here, not whether it is a directory.
            if(!fParent.exists())
            {
                return Response.newFixedLengthResponse(Status.CONFLICT, NanoHTTPD.MIME_PLAINTEXT, String.format("Missing intermediate collection(s) for '%s'", uri));
            }

            if(fSrc.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Creating directory name '%s' is not allowed", fSrc.getName()));
            }




            // mkdirs returns false when the directory already exists, so a repeated MKCOL gets
            // 500.
            if(fSrc.mkdirs())
            {
                return Response.newFixedLengthResponse(Status.CREATED, NanoHTTPD.MIME_PLAINTEXT, "");
            }
            else
            {
                return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed creating directory '%s'", uri));
            }
        }
        catch(Exception e)
        {
            Logger.error("WEB: MKCOL: " + e);
        }

        return null;

    }

    /**
     * Depth must be absent or exactly "infinity" in lowercase, because TextUtils.equals is
     * case-sensitive. "Infinity" gets 400.
     */
    public final Response handleDelete(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            String depth = getHeader(session, "depth");

            if(depth != null && !TextUtils.equals(depth, "infinity"))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Unsupported 'Depth' header: %s", depth));
            }

            uri = LatencyKeyUtil.toUtf8(uri);

            if(!isInsideRoot(UrlUtils.joinPath(rootPath, uri)))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Deleting '%s' is not allowed", uri));
            }

            // deleteItem gets the request path, not the full path. An OK status becomes 204. Any
            // other status makes this handler return null, so the request falls through to the
            // base class's serve.
            Response response = deleteItem(uri);

            if(response.getStatus() == Status.OK)
            {
                return Response.newFixedLengthResponse(Status.NO_CONTENT, NanoHTTPD.MIME_PLAINTEXT, "");
            }

        }
        catch(Exception e)
        {
            Logger.error("WEB: DELETE: " + e);
        }

        return null;

    }

    /**
     * Copies a file or a directory tree to the path in the Destination header. Both ends must be
     * inside the root, the destination's parent must exist, and the Overwrite header controls
     * replacing. The reply is 201 for a new destination and 204 for an existing one.
     */
    public final Response handleCopy(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            String depth = getHeader(session, "depth");

            if(depth != null && !TextUtils.equals(depth, "infinity"))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Unsupported 'Depth' header: %s", depth));
            }

            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);
            // The Destination header is percent-decoded first, then stripped of everything up to
            // the host, then decoded again with toUtf8.
            String dest = getHeader(session, "destination");
            dest = Uri.decode(dest);

            Logger.log("WEB: COPY: " + uri + " -> " + dest);

            // The Host header is required because it marks where the path starts inside the
            // destination URL. Its absence is reported as a malformed Destination.
            String host = getHeader(session, "host");

            if(TextUtils.isEmpty(host))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Malformed 'Destination' header: %s", dest));
            }

            // strip the scheme and host part from the destination url
            dest = LatencyKeyUtil.substringAfter(dest, host, false, true);
            dest = LatencyKeyUtil.toUtf8(dest);

            // A destination that is empty after stripping gets 400.
            if(TextUtils.isEmpty(dest))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Malformed 'Destination' header: %s", dest));
            }

            String destPath = UrlUtils.joinPath(rootPath, dest);

            if(!isInsideRoot(fullPath) || !isInsideRoot(destPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Copying '%s' to '%s' is not allowed", uri, dest));
            }

            File fSrc = new File(fullPath);
            File fDst = new File(destPath);

            // The destination's parent must already exist as a directory. Otherwise the reply is
            // 409.
            File fParent = fDst.getParentFile();

            if(!fParent.exists() || !fParent.isDirectory())
            {
                return Response.newFixedLengthResponse(Status.CONFLICT, NanoHTTPD.MIME_PLAINTEXT, String.format("Invalid destination '%s'", dest));
            }

            // A hidden source or a dot-named source is refused with 403, and so is a dot-named
            // destination below.
            if(fSrc.isHidden()  || fSrc.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Moving from item name '%s' is not allowed", fSrc.getName()));
            }



            if(fDst.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Moving to item name '%s' is not allowed", fDst.getName()));
            }

            String overwrite = getHeader(session, "overwrite");
            // Only the exact value "F" forbids overwriting. "T", a lowercase "f" and an absent
            // header all allow it.
            boolean isOverwrite = overwrite == null || !TextUtils.equals(overwrite, "F");


            boolean destExists = fDst.exists();

            // 412 when the destination exists and overwriting was forbidden.
            if(destExists && !isOverwrite)
            {
                return Response.newFixedLengthResponse(Status.PRECONDITION_FAILED, NanoHTTPD.MIME_PLAINTEXT, String.format("Destination '%s' already exists", dest));
            }


            FileUtil.CopyResult stats = new FileUtil.CopyResult();

            // Copies into the destination as it stands, without removing an existing destination
            // first. stats collects the copied paths and a status code.
            FileUtil.copyFileRecursive(context, stats, fSrc, fDst);

            if (stats.copiedPaths.size() > 0)
            {
                stats.scannedCount = 0;

                // Each copied path is scanned on its own. scannedCount rises in the callbacks,
                // which may run after this reply has already been sent.
                for (String path : stats.copiedPaths) {
                    MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            ++stats.scannedCount;
                        }
                    });
                }
            }
            else
            {
                // When nothing was copied, status 0 or 1 still counts as success, for example for
                // an empty directory. Any other status gets 500.
                int status = stats.status;

                if(status != 0 && status != 1)
                {
                    return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed moving '%s' to '%s'", uri, dest));
                }
            }

            Response response = Response.newFixedLengthResponse("");
            // 204 if the destination existed before the copy, 201 if it did not.
            response.setStatus(destExists ? Status.NO_CONTENT : Status.CREATED);

            return response;
        }
        catch(Exception e)
        {
            Logger.error("WEB: COPY: " + e);
        }

        return null;

    }

    /**
     * Moves a file or a directory tree. Unlike DELETE and COPY, MOVE accepts any Depth header.
     * Directories are renamed when that is possible and otherwise copied and then deleted. Files
     * are copied and then deleted, unless both paths resolve to the same file.
     */
    public final Response handleMove(IHTTPSession session)
    {
        String uri = session.getUri();

        try
        {
            uri = LatencyKeyUtil.toUtf8(uri);
            String fullPath = UrlUtils.joinPath(rootPath, uri);
            String dest = getHeader(session, "destination");
            // MOVE decodes the destination with Uri.decode, as COPY does.
            dest = Uri.decode(dest);

            Logger.log("WEB: MOVE: " + uri + " -> " + dest);

            String host = getHeader(session, "host");

            if(TextUtils.isEmpty(host))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Malformed 'Destination' header: %s", dest));
            }

            // strip the scheme and host part from the destination url
            dest = LatencyKeyUtil.substringAfter(dest, host, false, true);
            dest = LatencyKeyUtil.toUtf8(dest);

            if(TextUtils.isEmpty(dest))
            {
                return Response.newFixedLengthResponse(Status.BAD_REQUEST, NanoHTTPD.MIME_PLAINTEXT, String.format("Malformed 'Destination' header: %s", dest));
            }

            String destPath = UrlUtils.joinPath(rootPath, dest);

            if(!isInsideRoot(fullPath) || !isInsideRoot(destPath))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Moving '%s' to '%s' is not allowed", uri, dest));
            }

            File fSrc = new File(fullPath);
            File fDst = new File(destPath);

            File fParent = fDst.getParentFile();

            if(!fParent.exists() || !fParent.isDirectory())
            {
                return Response.newFixedLengthResponse(Status.CONFLICT, NanoHTTPD.MIME_PLAINTEXT, String.format("Invalid destination '%s'", dest));
            }

            if(fSrc.isHidden()  || fSrc.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Moving from item name '%s' is not allowed", fSrc.getName()));
            }

            if(fDst.getName().startsWith("."))
            {
                return Response.newFixedLengthResponse(Status.FORBIDDEN, NanoHTTPD.MIME_PLAINTEXT, String.format("Moving to item name '%s' is not allowed", fDst.getName()));
            }

            String overwrite = getHeader(session, "overwrite");
            boolean isOverwrite = overwrite == null || !TextUtils.equals(overwrite, "F");


            boolean destExists = fDst.exists();

            if(destExists && !isOverwrite)
            {
                return Response.newFixedLengthResponse(Status.PRECONDITION_FAILED, NanoHTTPD.MIME_PLAINTEXT, String.format("Destination '%s' already exists", dest));
            }


            if (fSrc.isDirectory())
            {
                boolean renameSuccess = false;

                // an empty directory inside the same parent can simply be renamed
                if(TextUtils.equals(fSrc.getParentFile().getAbsolutePath(), fDst.getParentFile().getAbsolutePath()))
                {
                    // A null from listFiles is treated like an empty directory, so the rename is
                    // tried.
                    File[] anyFileInFolder = fSrc.listFiles();

                    if(anyFileInFolder == null || anyFileInFolder.length == 0)
                    {
                        renameSuccess = fSrc.renameTo(fDst);

                        // A failed rename gets 500 at once, without falling back to copying.
                        if(!renameSuccess)
                        {
                            return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed renaming to '%s'", fDst.getName()));
                        }
                    }
                }

                // A directory that has contents or that moves to another parent is copied
                // recursively, and the source is deleted afterwards.
                if(!renameSuccess)
                {
                    FileUtil.CopyResult stats = new FileUtil.CopyResult();

                    FileUtil.copyFileRecursive(context, stats, fSrc, fDst);

                    if (stats.copiedPaths.size() > 0)
                    {
                        stats.scannedCount = 0;

                        for (String path : stats.copiedPaths) {
                            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    ++stats.scannedCount;
                                }
                            });
                        }

                        renameSuccess = true;
                    }
                    else
                    {
                        int status = stats.status;

                        // The success rules are the same as in handleCopy: copied paths, or a
                        // status of 0 or 1.
                        if(status == 0 || status == 1)
                        {
                            renameSuccess = true;
                        }
                    }
                }

                if(renameSuccess)
                {
                    // The source is deleted through deleteItem. The reply does not depend on its
                    // result.
                    deleteItem(uri);

                    Response response = Response.newFixedLengthResponse("");
                    response.setStatus(destExists ? Status.NO_CONTENT : Status.CREATED);

                    return response;
                }
                else
                {
                    return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed moving '%s' to '%s'", uri, dest));
                }

            }
            else
            {
                // Files are copied with their timestamp, and then the source is deleted. When the
                // destination resolves to the same file, the file is renamed instead.
                boolean sameFile = fSrc.getCanonicalPath().equalsIgnoreCase(fDst.getCanonicalPath());
                // Canonical paths are compared ignoring case, so "/x/Song.mp3" to "/x/song.mp3"
                // counts as the same file and is renamed, not copied onto itself.
                boolean success = sameFile ? fSrc.renameTo(fDst) : FileUtil.copyFileWithTime(context, fSrc, fDst);

                if(success)
                {
                    // Only the copy path leaves a source behind to delete. The rename path has
                    // already moved it.
                    if(!sameFile)
                        deleteItem(uri);

                    // Only the destination is passed to the media scanner, whether the file was
                    // renamed or copied.
                    MediaScannerConnection.scanFile(context, new String[] {fDst.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

                    Response response = Response.newFixedLengthResponse("");
                    response.setStatus(destExists ? Status.NO_CONTENT : Status.CREATED);

                    return response;
                }
                else
                {
                    // Both a failed rename and a failed copy get this 500, with the destination's
                    // file name in the message.
                    return Response.newFixedLengthResponse(Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, String.format("Failed renaming to '%s'", fDst.getName()));
                }
            }


        }
        catch(Exception e)
        {
            Logger.error("WEB: MOVE: " + e);
        }

        return null;

    }

    /**
     * Decides whether a path lies within rootPath. Canonical paths resolve ".." and symbolic links
     * first, so "/sdcard/Music/../x" becomes "/sdcard/x" and lies outside a root of
     * "/sdcard/Music".
     */
    private boolean isInsideRoot(String path)
    {
        if(TextUtils.isEmpty(rootPath))
        {
            // With no root configured, every path counts as inside.
            return true;
        }

        try
        {
            String base = new File(rootPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended before the prefix test, so that with a base of
            // "/sdcard/Music", "/sdcard/Music2/a.mp3" is rejected while "/sdcard/Music/a.mp3" and
            // the base itself pass.
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;

            return target.equals(base) || target.startsWith(basePrefix);
        }
        catch(IOException e)
        {
            // A path that cannot be resolved counts as outside, so every handler refuses it with
            // 403.
            return false;
        }
    }
}
