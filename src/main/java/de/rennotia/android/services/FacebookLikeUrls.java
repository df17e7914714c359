package de.rennotia.android.services;

public final class FacebookLikeUrls {
    /**
     * url is inserted as given, without encoding. The template's &amp; entities suit embedding in
     * HTML.
     */
    public static String buildLikeUrl(String url) {
        String template = "http://www.facebook.com/plugins/like.php?href=%1$s&amp;layout='box_count'&amp;show_faces=false&amp;width=320&amp;action=like&amp;colorscheme=light&amp;height=55";
        return String.format(template, url);
    }

}
