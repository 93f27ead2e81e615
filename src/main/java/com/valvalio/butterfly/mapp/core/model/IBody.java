package com.valvalio.butterfly.mapp.core.model;

/**
 * Marker for the body part of a request or response package.
 */
public interface IBody {
}
