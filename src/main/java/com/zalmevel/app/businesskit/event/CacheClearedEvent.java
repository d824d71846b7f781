package com.zalmevel.app.businesskit.event;

/**
 * Posted once a clearing of the file or web cache has finished, so a page showing the cache's
 * size can show the new one.
 */
public class CacheClearedEvent {
}
