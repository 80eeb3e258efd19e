// Stand-in for the maker's commons library (com.drararix.commons), which no registry serves.
package com.drararix.commons.core.base;

import java.io.Serializable;

/**
 * Marker for entities that the base DAOs accept.
 */
public interface IBase extends Serializable {
}
