package com.zalmevel.app.imlib.model;

/**
 * Engine start configuration (Gson field names are the engine's JSON keys).
 */
public class SdkConfig {

    public String basepath;
    public String logpath;
    public String papihost;
    public int loglocation;
    public int loglevel;
    public int sensitivelog;
}
