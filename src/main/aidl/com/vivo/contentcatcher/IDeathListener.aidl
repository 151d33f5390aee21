package com.vivo.contentcatcher;

interface IDeathListener {
}
