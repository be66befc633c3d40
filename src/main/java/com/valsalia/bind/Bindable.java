package com.valsalia.bind;

/**
 * A source that column references can be bound to (the tables and row sets of a query). Nothing
 * calls a member through this type; the engine's tables carry it as a mark.
 */
public interface Bindable {
}
