package com.ralvenex.messagemgr;
parcelable MessageMgrStatistics;
