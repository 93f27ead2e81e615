/*
 * A body with no fields of its own beyond the inherited expand map.
 */
package com.valvalio.app.mapp.model.req;

import com.valvalio.app.mapp.model.GXCBody;

public class C0007Request extends GXCBody {
}
