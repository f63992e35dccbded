package com.dravilix.topvideo.core.im.data;

import com.dravilix.base.utils.json.BaseJsonData;
import com.dravilix.topvideo.core.im.protocol.BaseBody;
import com.dravilix.topvideo.core.im.protocol.ProtocolData;

/**
 * Pairs the protocol header of a message with a body of the given type.
 */
public class MessageData<T extends BaseBody> implements BaseJsonData {
    public ProtocolData protocolData;
    public T body;
}
