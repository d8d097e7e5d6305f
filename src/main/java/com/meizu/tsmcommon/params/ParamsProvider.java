package com.meizu.tsmcommon.params;

import java.util.Map;

/**
 * Provider interface for getting params from a specified source.
 */
public interface ParamsProvider {
    /**
     * Method to get all params from params source.
     * @return name-value pair for params from specified source.
     */
    Map<String, String> getParams();

}
