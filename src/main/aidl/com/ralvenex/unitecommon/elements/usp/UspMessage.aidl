package com.ralvenex.unitecommon.elements.usp;
parcelable UspMessage;
