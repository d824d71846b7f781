package com.zalmevel.app.businesskit.module.lbs;

import java.io.Serializable;

/**
 * Input of the location picker started through SelectLocationResultContract. The picker needs no
 * settings beyond the map type the app has cached, so this carries none.
 */
public class SelectLocationParams implements Serializable {
}
