package com.solrafen.snappii.network

import android.util.Log
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.ReplaySubject
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.apache.commons.io.IOUtils

object AsyncFileDownloader {

	// One subject per url, so concurrent requests for the same file share a single download
	private val downloadSubjects: MutableMap<String, ReplaySubject<Pair<String, File>>> = mutableMapOf()

	@Synchronized
	fun download (
		url: String,
		file: File,
		client: OkHttpClient
	) : ReplaySubject<Pair<String, File>> {
		val input: Pair<String, File> = Pair(url, file)

		// The map is used only under this object's lock, so two first calls for one url on
		// different threads start one download.
		if (downloadSubjects.containsKey(url)) {
			return downloadSubjects.getValue(url)
		} else {
			val subject = ReplaySubject.create<Pair<String, File>>()

			// Registered before the download starts so later callers for this url get the same
			// subject and its replayed result.
			downloadSubjects[url] = subject

			Observable.just(input)
					.subscribeOn(Schedulers.io())
					.map { pair ->
						downloadSync(pair.first, pair.second, client)
						pair
					}
					.doOnNext { pair -> synchronized(this) { downloadSubjects.remove(pair.first) } }
					// A failed download is dropped too, so a later call for this url tries again.
					.doOnError { synchronized(this) { downloadSubjects.remove(url) } }
					.subscribe(subject)

			return subject
		}
	}

	internal fun downloadSync(
			url: String,
			file: File,
			client: OkHttpClient
	) {
		Log.d("Download:", "Start $file from $url")

		val request = Request.Builder()
				.get()
				.url(url)
				.build()
		// Copies the caller's client so these long timeouts apply only to this download.
		val response = client.newBuilder()
				.connectTimeout(90, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.MINUTES)
				.build()
				.newCall(request)
				.execute()
		if (response.isSuccessful) {
			// The whole body is written to the file, replacing any existing content.
			FileOutputStream(file).use { outputStream -> IOUtils.copy(response.body!!.byteStream(), outputStream) }
		} else {
			response.close()
			throw Exception("Request unsuccessful. Error loading file $url")
		}
	}
}
