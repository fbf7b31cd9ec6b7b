package com.quanevo.bfg.placeholder.permission
