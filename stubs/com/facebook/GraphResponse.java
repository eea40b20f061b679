// Stand-in for the Facebook SDK's GraphResponse (sign-in service, not used here).
package com.facebook;

public final class GraphResponse {
}
