package com.ralvenex.unitecommon.elements.usd;
parcelable UsdStatusCode;
