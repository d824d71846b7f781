package com.zalmevel.app.util;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class DomainUtilNative {

    /**
     * Two-level suffixes that need an extra label kept, as with .co.uk in a.b.co.uk.
     */
    private static final Set<String> DOUBLE_SUFFIXES = new HashSet<>(Arrays.asList(
            ".com.cn", ".net.cn", ".org.cn", ".gov.cn", ".edu.cn",
            ".co.uk", ".com.au", ".co.jp", ".co.kr"
    ));

    public static String getRootDomain(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        try {
            String normalizedUrl = (!url.startsWith("http://") && !url.startsWith("https://")) ?
                    "http://" + url : url;

            URI uri = new URI(normalizedUrl);
            String host = uri.getHost();

            if (host == null) {
                return null;
            }

            host = host.toLowerCase();

            // Set order is unspecified, but at most one suffix can match a host, because none of
            // these suffixes ends another.
            for (String suffix : DOUBLE_SUFFIXES) {
                if (host.endsWith(suffix)) {
                    String mainDomain = host.substring(0, host.length() - suffix.length());
                    if (mainDomain.endsWith(".")) {
                        mainDomain = mainDomain.substring(0, mainDomain.length() - 1);
                    }

                    int lastDotIndex = mainDomain.lastIndexOf(".");
                    if (lastDotIndex != -1) {
                        mainDomain = mainDomain.substring(lastDotIndex + 1);
                    }
                    return mainDomain + suffix;
                }
            }

            // Otherwise the last two labels are kept, so a.b.example.org gives example.org; a
            // single-label host is returned unchanged.
            String[] parts = host.split("\\.");
            if (parts.length >= 2) {
                return parts[parts.length - 2] + "." + parts[parts.length - 1];
            }

            return host;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
