package com.zalmevel.app.businesslib.module.message.client.result;

import com.zalmevel.app.businesslib.result.BaseResult2;

/**
 * Reply with the IM token.
 */
public class GetTokenResult extends BaseResult2 {
}
