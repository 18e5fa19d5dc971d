package com.selvobex.liteblelibrary;

import android.os.Bundle;
import com.selvobex.liteblelibrary.IResponse;

interface IBluetoothService {
    void callBluetoothApi(int code, in Bundle args, IResponse response);
}
