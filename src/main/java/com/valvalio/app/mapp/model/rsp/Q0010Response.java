/*
 * Adds nothing to GXCBody, so its content is exactly what GXCBody defines.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class Q0010Response extends GXCBody {
}
