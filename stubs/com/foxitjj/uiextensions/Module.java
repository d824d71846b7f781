// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: a feature module
// of the viewer, looked up by its name.
package com.foxitjj.uiextensions;

public interface Module {
    String getName();
}
