/*
 * Stand-in for the Facebook SDK's Graph API response; the app reads only the object handed with it.
 */
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
