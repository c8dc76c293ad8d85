/*
 * Downloads forum-style text posts over HTTP and turns their BBCode markup into a standalone HTML
 * page. A caller picks the page with loadUrl, which records loadedUrl and fetches through
 * httpRequest, or through a three-hour preference cache for tariff help. parseToHtml then converts
 * the tags, passing single tags to replace. Both depend on whether loadedUrl equals rootUrl, so
 * loadUrl must run before parseToHtml for root-page formatting to apply. When isHosting is set
 * with a non-empty hostingPlatform, site domain links in the output are rewritten for that
 * platform.
 */
package com.lib.instructions;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lib.customtools.WebApi;
import com.lib.logger.Logger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

public class HtmlLoader {
    private Context context;
    public final static int HELP_RTT = 0;
    public final static int HELP_LGT = 1;
    public final static int HELP_MD = 2;
    public final static int HELP_MD_TARIFF = 3;

    private static final String Tag = "HtmlLoader";
    private int helpType;
    private HashMap<String, String> bbCodes;
    private String rootUrl;
    /**
     * Set by loadUrl; compared with rootUrl to choose root-page behaviour in parseToHtml, replace
     * and httpRequest.
     */
    private String loadedUrl = "";
    private boolean isHosting = false;
    private String hostingPlatform = "";

    public HtmlLoader(Context context, int helpType,
                      boolean isHosting, String hostingPlatform){
        this.helpType = -1;
        this.context = context;
        bbCodes = new HashMap<String, String>();
        // Only HELP_RTT and HELP_MD_TARIFF get a root URL; for other types rootUrl stays null and
        // loadedUrl never equals it.
        if (helpType == HELP_RTT)
            this.rootUrl = WebApi.getHttpsDomainPath(context) +
                    "/phpb/viewtopic.php?f=57&t=895&type=text";
        if (helpType == HELP_MD_TARIFF)
            this.rootUrl = WebApi.getHttpsDomainPath(context) +
                    "/phpb/viewtopic.php?f=30&t=601&type=text";
        this.helpType = helpType;
        this.isHosting = isHosting;
        this.hostingPlatform = hostingPlatform;
    }

    public String loadUrl(String url, String backUrl) {
        loadedUrl = url;
        String result;
        if ((helpType == HELP_MD_TARIFF)){
            // the tariff page is cached for three hours
            final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            // The cache key and timestamp are fixed, so within the window any url requested for
            // tariff help returns the same stored text; an empty stored string forces a fetch.
            if (((System.currentTimeMillis() - pref.getLong("help_tariff_time", 0)) < 10800000) &&
                    (!pref.getString("help_tariff_data", "").equals(""))) {
                result = pref.getString("help_tariff_data", "");
            }
            else {
                result = httpRequest(url, backUrl);
                // A failed download that leaves the result empty is still stored, but the empty
                // check above treats it as a miss on the next call.
                pref.edit().putString("help_tariff_data", result).commit();
                pref.edit().putLong("help_tariff_time",
                        System.currentTimeMillis()).commit();
            }
        }
        else {
            result = httpRequest(url, backUrl);
        }
        return result;
    }

    public String getRootUrl(){
        return rootUrl;
    }

    /**
     * Scans every bracketed tag of the original text in order. Offsets come from text while edits
     * go into parsed, and String.replace swaps every copy of a matched span, so identical spans
     * are converted together.
     */
    public String parseToHtml(String text) {
        int start = 0, end = 0, start2 = 0, end2 = 0;
        String parsed = text;
        // The lazy match takes the shortest [...] token, e.g. "[b:x]bold[/b:x]" yields "[b:x]" and
        // then "[/b:x]".
        String pattern = "(\\[)(.*?)(\\])";
        String addStr = "";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(text);
        while (m.find()) {
            String groupStr = text.substring(m.start(), m.end());
            if ((groupStr.matches("(\\[image)(.*?)(\\])")) || (groupStr.matches("(\\[/image)(.*?)(\\])")) ||
                    (groupStr.matches("(\\[img)(.*?)(\\])")) || (groupStr.matches("(\\[/img)(.*?)(\\])"))) {
                // An opening image tag records where its URL starts (just after the tag) and where
                // the span starts; the closing tag records the URL end and the span end.
                if ((groupStr.matches("(\\[image)(.*?)(\\])")) || (groupStr.matches("(\\[img)(.*?)(\\])"))){
                    start = m.end();
                    start2 = m.start();
                }
                if ((groupStr.matches("(\\[/image)(.*?)(\\])")) || (groupStr.matches("(\\[/img)(.*?)(\\])"))){
                    end = m.start();
                    end2 = m.end();
                }
                if ((start != 0 ) && (end != 0)) {
                    addStr = "<img src=\"" +
                            text.substring(start, end).replace("http:", "https:")
                            + "\"" + "style = \"max-width: 100%\" width=\"auto\"\"" + "/>";
                    Logger.i(Tag, addStr, false);
                    parsed = parsed.replace(text.substring(start2, end2), addStr);
                    start = 0;
                    end = 0;
                    start2 = 0;
                    end2 = 0;
                }
            }
            else if ((groupStr.matches("(\\[hideatt)(.*?)(\\])")) || (groupStr.matches("(\\[/hideatt)(.*?)(\\])"))){
                if ((groupStr.matches("(\\[hideatt)(.*?)(\\])"))){
                    start2 = m.start();
                }
                if ((groupStr.matches("(\\[/hideatt)(.*?)(\\])"))){
                    end2 = m.end();
                }
                // The whole span from the opening tag through the closing tag is deleted, content
                // included.
                if ((start2 != 0 ) && (end2 != 0)) {
                    Logger.i(Tag, "hideatt removed", false);
                    parsed = parsed.replace(text.substring(start2, end2), "");
                    start2 = 0;
                    end2 = 0;
                }
            }
            else if ((groupStr.matches("(\\[anchor)(.*?)(\\])")) || (groupStr.matches("(\\[/anchor)(.*?)(\\])"))) {
                if ((groupStr.matches("(\\[anchor)(.*?)(\\])"))) {
                    start = m.end();
                    start2 = m.start();
                }
                if ((groupStr.matches("(\\[/anchor)(.*?)(\\])"))) {
                    end = m.start();
                    end2 = m.end();
                }
                if ((start != 0) && (end != 0)) {
                    // Same pairing as images, producing a named anchor for goto links to point at.
                    addStr = "<a name=\"" + text.substring(start, end).replace("http:", "https:") + "\"</a>";
                    Logger.i(Tag, addStr, false);
                    parsed = parsed.replace(text.substring(start2, end2), addStr);
                    start = 0;
                    end = 0;
                    start2 = 0;
                    end2 = 0;
                }
            }
            else {
                // plain tags are converted only outside an open hideatt block
                if (start2 == 0 && end2 == 0)
                    parsed = parsed.replace(groupStr, replace(groupStr));
            }

        }

        // On the root page, non-tariff help turns blank-line breaks into <br>, while tariff help
        // drops the first 73 characters and breaks every line; any other page breaks every line.
        if (loadedUrl.equals(rootUrl)) {
            if (helpType != HELP_MD_TARIFF)
                parsed = parsed.replace("\n\n", "<br>");
            else
                parsed = parsed.substring(73, parsed.length()).replace("\n", "<br>");
        }
        else
            parsed = parsed.replace("\n", "<br>");
        // Wraps the body in a full HTML document with cache headers and a grey background. With
        // hosting on, the strings WebApi.getSupportMail returns are removed, and domain links,
        // link texts and bare domain mentions are pointed at hostingPlatform.
        parsed = "<!DOCTYPE html>\n" +
                "<html>\n" +
                " <head>\n" +
                "<meta http-equiv=\"Cache-Control\" content=\"public\" />\n" +
                "<meta http-equiv=\"Cache-Control\" content=\"max-age=604800, must-revalidate\" />\n" +
                "   <title></title>\n" +
                "   <meta charset=\"utf-8\">\n" +
                " </head>\n" +
                " <body style=\"background-color:#dddddd;\">\n" +
                (isHosting && hostingPlatform.length() != 0 ? parsed
                        .replace(WebApi.getSupportMail("primary-host.example"), "")
                        .replace(WebApi.getSupportMail("mirror-host.example"), "")
                        .replace(WebApi.getHttpsDomainPath(context) + "/default.php?ch=soft&pid=rttandr",
                                "http://" + hostingPlatform + "/index.php?mod=settings&rme=d&trrd=1&trrd1=9")
                        .replace(">" + WebApi.getDomain(context) + "<", ">" + hostingPlatform + "<")
                        .replace(" " + WebApi.getDomain(context) + " ", " " + hostingPlatform + " ")
                        .replace("href=\"" + WebApi.getHttpsDomainPath(context) + "\"",
                                "href=\"http://" + hostingPlatform + "\"")
                        .replace(">" + WebApi.getHttpsDomainPath(context) + "</a>",
                                ">http://" + hostingPlatform + "</a>") :
                        parsed) +
                "\n" +
                " </body> \n" +
                "</html>";
        Logger.i(Tag, text.length() + "/" + parsed.length(), false);
        return parsed;
    }

    /**
     * Converts one tag to its HTML counterpart and returns it unchanged when no branch matches.
     * Parameters come from splitting on '=' or ':' and taking field 1, e.g. "[color=#0080FF:abc]"
     * gives "#0080FF" and "[size=150:abc]" gives font-size 150%.
     */
    private String replace(String bbCode) {
        String parsed = bbCode;
        if (bbCode.matches("(\\[color)(.*?)(\\])")) {
            parsed = "<span style=\"color:" + bbCode.split("=|:")[1] + "\">";
        }
        else if (bbCode.matches("(\\[/color)(.*?)(\\])")) {
            parsed = "</span>";
        }
        else if (bbCode.matches("(\\[url)(.*?)(\\])")) {
            String href = "";
            Pattern p = Pattern.compile("=.+:");
            Matcher m = p.matcher(bbCode);
            while (m.find()) {
                href = m.group();
            }
            if(href.length()>0){
                href = href.substring(1, href.length()-1);
                // Only a link to exactly the site root is pointed at the hosting platform.
                if (isHosting && (hostingPlatform.length() != 0) &&
                        (href.equals(WebApi.getHttpsDomainPath(context)))) {
                    href = href.replace(
                            WebApi.getHttpsDomainPath(context),
                            "http://" + hostingPlatform);
                }
            }
            // A link to this particular forum topic becomes an invisible "#" anchor by injecting a
            // hidden style into the attribute.
            href = href.contains(WebApi.getDomain(context) +
                    "/forum/viewtopic.php?f=28&t=467") ?
                    "#\" style=\"height: 0px;width: 0px;visibility:hidden;" :
                    href;
            parsed = "<a href=\"" + href + "\">";
        }
        else if (bbCode.matches("(\\[/url)(.*?)(\\])")) {
            parsed = "</a>";
        }
        else if (bbCode.matches("(\\[size)(.*?)(\\])")) {
            parsed = "<span style=\"font-size: " +
                    bbCode.split("=|:")[1] + "%; line-height: normal\">";
        }
        else if (bbCode.matches("(\\[/size)(.*?)(\\])")) {
            parsed = "</span>";
        }
        else if (bbCode.matches("(\\[b:)(.*?)(\\])")) {
            parsed = "<b>";
        }
        else if (bbCode.matches("(\\[/b:)(.*?)(\\])")) {
            parsed = "</b>";
        }
        else if (bbCode.matches("(\\[u:)(.*?)(\\])")) {
            parsed = "<u>";
        }
        else if (bbCode.matches("(\\[/u:)(.*?)(\\])")) {
            parsed = "</u>";
        }
        else if (bbCode.matches("(\\[i:)(.*?)(\\])")) {
            parsed = "<i>";
        }
        else if (bbCode.matches("(\\[/i:)(.*?)(\\])")) {
            parsed = "</i>";
        }
        else if (bbCode.matches("(\\[list)(.*?)(\\])")) {
            // Root pages get wider list line spacing.
            parsed = loadedUrl.equals(rootUrl) ? "<ul style=\"line-height:1.5\">" : "<ul>";
        }
        else if (bbCode.matches("(\\[/list)(.*?)(\\])")) {
            parsed = "</ul>";
        }
        else if (bbCode.matches("(\\[\\*:)(.*?)(\\])")) {
            parsed = "<li>";
        }
        else if (bbCode.matches("(\\[/\\*:)(.*?)(\\])")) {
            parsed = "</li>";
        }
        else if (bbCode.matches("(\\[goto)(.*?)(\\])")) {
            parsed = "<a href=\"#" + bbCode.split("=|:")[1] + "\">";
        }
        else if (bbCode.matches("(\\[/goto)(.*?)(\\])")) {
            parsed = "</a>";
        }
        Logger.i(Tag, parsed, false);
        return parsed;
    }

    /**
     * Sends a GET with 15 s connect and 10 s read timeouts and decodes the body as windows-1251 in
     * 1024-char chunks. Any failure is logged and leaves the body empty, and the post-processing
     * below still runs.
     */
    private String httpRequest(String address, String backUrl) {
        String result = "";
        try {
            URL url = new URL(address);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type",
                    "text/plain; charset=windows-1251");
            conn.setDoInput(true);
            conn.connect();
            Reader reader = new InputStreamReader(conn.getInputStream(), "windows-1251");
            StringBuilder builder = new StringBuilder();
            char[] buffer = new char[1024];
            int numRead;
            while ((numRead = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, numRead);
            }
            result = builder.toString();
        } catch (Exception e) {
            Logger.e(Tag, "", e, false);
        }
        // Entities are unescaped, the smilies placeholder gets the site path, and every "http:"
        // becomes "https:", so later BBCode parsing sees literal characters and secure links.
        result = StringEscapeUtils.unescapeHtml4(result);
        result = result.replace("{SMILIES_PATH}",
                WebApi.getHttpsDomainPath(context) + "/forum/images/smilies");
        result = result.replace("http:", "https:");
        // Non-root pages reached from another article get a back link. Existing navigation links
        // that match the label are rewritten to a goback URL; if none exist, one is added at the
        // top and bottom.
        if ((!loadedUrl.equals(rootUrl)) &&
                (backUrl.length() != 0) &&
                (!backUrl.equals(rootUrl))) {
            String newResult = result;
            boolean isFound = false;
            // Matches a whole [url]...[/url] whose text starts with the fixed label.
            Pattern p = Pattern.compile(
                    "(\\[url)(.*?)(\\])(<< Перейти)(.*?)()(\\[/url)(.*?)(\\])");
            Matcher m = p.matcher(result);
            while (m.find()) {
                newResult = newResult
                        .replace(result.substring(m.start(), m.end()),
                                "[url=goback:" +
                                        backUrl +
                                        ":2s6vkwqw]<< Вернуться к статье[/url:2s6vkwqw]");
                isFound = true;
            }
            result = isFound ? newResult :
                    "[color=#0080FF:2s6vkwqw][url=goback:\"" + backUrl +
                            "\":2s6vkwqw]<< Вернуться к статье[/url:2s6vkwqw][/color:2s6vkwqw]\n\n" +
                            newResult +
                            "\n\n[color=#0080FF:2s6vkwqw][url=goback:\"" + backUrl +
                            "\":2s6vkwqw]<< Вернуться к статье[/url:2s6vkwqw][/color:2s6vkwqw]\n";
        }
        // Tariff help removes those navigation links entirely.
        if (helpType == HELP_MD_TARIFF) {
            String newResult = result;
            Pattern p = Pattern.compile(
                    "(\\[url)(.*?)(\\])(<< Перейти)(.*?)()(\\[/url)(.*?)(\\])");
            Matcher m = p.matcher(result);
            while (m.find()) {
                newResult = newResult
                        .replace(result.substring(m.start(), m.end()),
                                "");
            }
            result = newResult;
        }
        return result;
    }
}
