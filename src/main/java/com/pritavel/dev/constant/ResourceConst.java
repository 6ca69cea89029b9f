/*
 * Lists allowed extensions and image extensions, checked by exact string match. Entries are
 * lowercase and List.contains uses equals, so .JPG does not match .jpg unless the input is
 * lowercased first.
 */
package com.pritavel.dev.constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceConst {

    public static final List<String> LEGAL_FILES = new ArrayList<>(Arrays.asList(
            ".jar",
            ".conf",
            ".jpg",
            ".jpeg",
            ".gif",
            ".webp",
            ".bmp",
            ".png",
            ".ico",
            ".zip",
            ".bak",
            ".js",
            ".css",
            ".json",
            ".md",
            ".doc",
            ".docx",
            ".xlsx",
            ".xls",
            ".flv",
            ".mp3",
            ".swf",
            ".mp4",
            ".wmv",
            ".ogg",
            ".webm",
            ".otf",
            ".xml",
            ".wwf",
            ".wef",
            ".html",
            ".txt",
            ".rar",
            ".eot",
            ".svg",
            ".ttf",
            ".woff",
            ".otf",
            ".woff2",
            ".properties",
            ".class",
            ".map"));
    /**
     * IMAGE_LIST and IMAGE_LIST_EXTENSION hold the same seven image types, with and without the
     * dot. Each of them also appears in LEGAL_FILES, so an image extension change touches all
     * three lists.
     */
    public static final List<String> IMAGE_LIST = new ArrayList<>(Arrays.asList(
            ".jpg",
            ".jpeg",
            ".gif",
            ".webp",
            ".bmp",
            ".png",
            ".ico"
    ));
    public static final List<String> IMAGE_LIST_EXTENSION = new ArrayList<>(Arrays.asList(
            "jpg",
            "jpeg",
            "gif",
            "webp",
            "bmp",
            "png",
            "ico"
    ));
}
