package com.intel.context.service;

interface IDummy {
}
