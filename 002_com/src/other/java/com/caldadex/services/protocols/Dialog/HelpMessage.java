/*
 * Path-carrying request with no members of its own; its implicit constructor gives DoMessage's
 * message code 10.
 */
package com.caldadex.services.protocols.Dialog;

public class HelpMessage extends DoMessage {
}
