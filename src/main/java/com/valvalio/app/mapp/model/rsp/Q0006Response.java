/*
 * Declares no fields of its own, so it carries only what GXCBody defines.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class Q0006Response extends GXCBody {
}
