package com.intel.context.service;

interface ISourceAccess {
}
