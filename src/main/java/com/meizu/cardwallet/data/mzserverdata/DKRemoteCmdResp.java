/*
 * Empty class with no fields or methods; it carries no data of its own.
 */
package com.meizu.cardwallet.data.mzserverdata;

public class DKRemoteCmdResp {
}
