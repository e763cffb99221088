/*
 * Pairs a Wi-Fi discovery screen with its presenter. The View supplies its Context and shows each
 * discovery state, and the Presenter fetches a temporary token as an Observable and reports
 * whether GPS is on.
 */
package com.syvero.bjt.biz.wifibeijing.contract;

import android.content.Context;

import com.syvero.bjt.biz.wifibeijing.bean.TokenInPut;
import com.syvero.bjt.biz.wifibeijing.bean.TokenOutPut;

import rx.Observable;

public interface WifiBeijingContractBak {

    interface View {

        Context getContext();

        /**
         * The presenter's constructor calls this with itself.
         */
        void setPresenter(Presenter presenter);

        void onShowWiFiClose();

        void onFoundMyBeijing();

        void showFoundMyBeijingInfo();

        void onConnectMyBeijing();

        void onNotFoundAnyAPs();
    }

    interface Presenter {

        Observable<TokenInPut> getTempToken(TokenOutPut tokenOutPut);

        boolean isGpsOpen();
    }
}
