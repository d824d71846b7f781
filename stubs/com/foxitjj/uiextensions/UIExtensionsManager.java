// Stand-in for the PDF/OFD renderer SDK (com.foxitjj), which no registry serves: the viewer's
// modules by name.
package com.foxitjj.uiextensions;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIExtensionsManager {
    private final Map<String, Module> modules = new LinkedHashMap<>();

    public void registerModule(Module module) {
        modules.put(module.getName(), module);
    }

    /** @return the module, null when none has that name */
    public Module getModuleByName(String name) {
        return modules.get(name);
    }
}
