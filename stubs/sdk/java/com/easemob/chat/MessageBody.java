// Stand-in for the Easemob chat SDK.
package com.easemob.chat;

public abstract class MessageBody {
}
