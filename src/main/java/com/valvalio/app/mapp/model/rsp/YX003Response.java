/*
 * Response body that declares no fields, so it carries only what GXCBody holds.
 */
package com.valvalio.app.mapp.model.rsp;

import com.valvalio.app.mapp.model.GXCBody;

public class YX003Response extends GXCBody {
}
