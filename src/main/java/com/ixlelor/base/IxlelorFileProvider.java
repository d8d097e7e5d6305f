/*
 * Subclass of androidx FileProvider that declares no members, so it behaves exactly like
 * FileProvider.
 */
package com.ixlelor.base;

import androidx.core.content.FileProvider;

public class IxlelorFileProvider extends FileProvider {
}
