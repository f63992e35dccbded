/*
 * Tags each similar-content model subclass through its dataType field.
 */
package com.dravilix.topvideo.core.similar.model;

public enum SimilarType {
	Video,
	Burst,
	Discussion
}
