package com.weltetec.resutil;

import g.j0;

import app.annotation.d_2;

public interface DownloadService {
    @d_2
    l.d_2<j0> download(@l.z.t String url);
}
