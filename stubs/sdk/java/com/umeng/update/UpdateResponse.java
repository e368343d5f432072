// Stand-in for the Umeng update SDK: there is never an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
