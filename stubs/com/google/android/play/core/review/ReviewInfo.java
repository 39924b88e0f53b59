/*
 * Stand-in for Play in-app review's handle of a review flow.
 */
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() { }
}
