/*
 * Mutable record of one document: creator, subject, view URL and an integer key are required,
 * while score, counts, category and publish time are nullable strings.
 */
package com.brireno.oneapp.net.data

data class Document(var docCreator:String,
                    var docScore:String?,
                    var docEvalCount:String?,
                    var docSubject:String,
                    var docCategory:String?,
                    var docPublishTime:String?,
                    var viewUrl:String,
                    var docReadCount:String?,
                    var docIntrCount:String?,
                    var documentKey:Int
                    )
