// Stand-in for a data class of the native CEBX document kit (the renderer is not here), which
// fills it; CEBXPageWrapper names the type.
package com.galvovex.cebxkit;

/**
 * Filled by the native kit: an end of a text selection.
 */
public class CxGRefElemPos {
}
