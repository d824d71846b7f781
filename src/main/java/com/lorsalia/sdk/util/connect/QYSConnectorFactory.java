package com.lorsalia.sdk.util.connect;

import android.content.Context;

/**
 * Makes the connector for a seal's kind: YDA/XDA seals start a use with their application data,
 * self-starting (networked) seals start on their own once the session is bound, the others are
 * started with the count of uses left. Every connector reports to {@link #deviceListener}.
 */
public final class QYSConnectorFactory {

    /** Receives the device events of the connectors made from now on. */
    public static QYSAbstractConnector.DeviceListener deviceListener;

    private QYSConnectorFactory() {
    }

    public static QYSAbstractConnector create(Context context, boolean isYda, boolean isSelfStart) {
        QYSAbstractConnector connector;
        if (isYda) {
            connector = new YdaConnector(context);
        } else if (isSelfStart) {
            connector = new SelfStartConnector(context);
        } else {
            connector = new CountConnector(context);
        }
        connector.listener = deviceListener;
        return connector;
    }

    private static final class YdaConnector extends QYSAbstractConnector {
        YdaConnector(Context context) {
            super(context);
        }

        @Override
        public void startUse(int leftCount) {
            startYdaUse("", "", leftCount, "001");
        }
    }

    private static final class SelfStartConnector extends QYSAbstractConnector {
        SelfStartConnector(Context context) {
            super(context);
        }

        @Override
        public void startUse(int leftCount) {
            // the device unlocks itself once bound; only the listening is started
            startListening();
        }
    }

    private static final class CountConnector extends QYSAbstractConnector {
        CountConnector(Context context) {
            super(context);
        }

        @Override
        public void startUse(int leftCount) {
            listening = true;
            send("START", leftCount);
        }
    }
}
