package com.selvobex.liteblelibrary;

import android.os.Bundle;

interface IResponse {
    void onResponse(int code, in Bundle data);
}
