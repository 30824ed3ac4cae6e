/*
 * Stand-in for the IASP client SDK, which cannot be had: an identifier.
 */
package com.selvetor.service.iasp.channel;

import com.selvetor.service.iasp.util.Identifier;

public class ChannelId extends Identifier {

    private static final long serialVersionUID = 1L;

    public ChannelId(String id) {
        super(id);
    }
}
