package com.ralvenex.unitecommon.elements.usd;
parcelable UsdRequest;
