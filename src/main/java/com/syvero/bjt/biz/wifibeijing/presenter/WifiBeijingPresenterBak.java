/*
 * Implements the contract's Presenter. Token requests go straight to its own WifiBeijingModelBak,
 * and GPS state is read through the view's Context.
 */
package com.syvero.bjt.biz.wifibeijing.presenter;

import android.content.Context;
import android.location.LocationManager;

import com.syvero.bjt.biz.wifibeijing.bean.TokenInPut;
import com.syvero.bjt.biz.wifibeijing.bean.TokenOutPut;
import com.syvero.bjt.biz.wifibeijing.contract.WifiBeijingContractBak;
import com.syvero.bjt.biz.wifibeijing.model.WifiBeijingModelBak;

import rx.Observable;

public class WifiBeijingPresenterBak implements WifiBeijingContractBak.Presenter {

    private WifiBeijingContractBak.View view;
    private WifiBeijingModelBak model = new WifiBeijingModelBak();

    public WifiBeijingPresenterBak(WifiBeijingContractBak.View view) {
        this.view = view;
        // Registers itself with the view in the constructor, so the view holds its presenter as
        // soon as this object exists.
        view.setPresenter(this);
    }

    @Override
    public Observable<TokenInPut> getTempToken(TokenOutPut tokenOutPut) {
        return model.getTempToken(tokenOutPut);
    }

    @Override
    public boolean isGpsOpen() {
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location alone still gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
