package com.ralvenex.unitecommon.elements;
parcelable UniteAddress;
