package org.fenmevex.moml.core.framework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * One FUNCTION definition: its items and its named parameters (attribute param, comma separated).
 */
public class FunctionTable {
    private final List<String> parameters;
    private final List<MOMLElement> items;

    public FunctionTable(MOMLElement function) {
        String param = function.getAttrValue("param");
        parameters = MOMLMisc.isNotEmpty(param) ? Arrays.asList(param.replace(" ", "").split(",")) : new ArrayList<String>();
        items = function.getChilds();
    }

    public List getItems() {
        return items;
    }

    /** -1 when the function has no such parameter. */
    public int getParameterIndex(String paramName) {
        return parameters.indexOf(paramName);
    }
}
