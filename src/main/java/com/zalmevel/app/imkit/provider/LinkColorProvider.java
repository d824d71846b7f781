package com.zalmevel.app.imkit.provider;

import com.zalmevel.app.imlib.domain.AtLink;

/**
 * Colour of an @-mention link in rendered message text.
 */
public interface LinkColorProvider {
    int getLinkColor(AtLink atLink);
}
