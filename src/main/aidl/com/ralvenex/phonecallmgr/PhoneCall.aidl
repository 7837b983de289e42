package com.ralvenex.phonecallmgr;
parcelable PhoneCall;
