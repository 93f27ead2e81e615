/*
 * Adds nothing to HomeResponse; it is the same list of models under a type of its own.
 */
package com.valvalio.app.mapp.model.rsp;

public class C0004Response extends HomeResponse {
}
