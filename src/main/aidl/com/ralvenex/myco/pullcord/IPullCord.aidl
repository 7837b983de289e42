package com.ralvenex.myco.pullcord;

interface IPullCord {
    boolean isAttached();
}
